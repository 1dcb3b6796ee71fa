package errors

/** The server refused the session's credentials. */
class UnauthorizedException : Exception()
