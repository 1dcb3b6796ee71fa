/* Stand-in for the app's native SIP stack (System.loadLibrary("libre-lib")).
 *
 * It implements the static natives of org.bralelix.libre.LibreNative and answers each request as
 * a SIP network would, through the LibreListener callbacks, under the exact names and JNI
 * signatures that LibreListener.java declares. No network I/O takes place. Every callback is made
 * synchronously on the calling thread, after the request's own work, so tests stay
 * deterministic; only a caller giving up after its ring timeout (CANCEL) comes on a thread of
 * its own. No lock is held while Java runs, so a callback may call back into LibreNative.
 * If a callback throws, the remaining callbacks of that request are skipped and the exception
 * reaches the Java caller. Behaviour and argument mapping: README.md. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXCALLS 16
#define MAXACC 8
#define S 192

enum { FREE, OUT_TRYING, OUT_RINGING, IN_OFFERED, IN_EARLY, CONFIRMED, HELD };
#define B(s) (1u << (s))
#define LIVE (B(OUT_TRYING) | B(OUT_RINGING) | B(IN_OFFERED) | B(IN_EARLY) | B(CONFIRMED) | B(HELD))
#define EST (B(CONFIRMED) | B(HELD))
#define UNANSWERED_IN (B(IN_OFFERED) | B(IN_EARLY))

typedef struct { int state; unsigned seq; char id[S + 32], peer[S], acc[S]; char *rsdp; } call_t;
typedef struct { int used; unsigned seq; char user[S], domain[S], dialled[S]; } acc_t;

enum { E_INIT, E_REG_OK, E_REG_ERR, E_STOPPED, E_SESSION_END, E_INCOMING, E_ANSWER, E_ENDED,
       E_CANCELLED, E_RINGING, E_REINVITE, E_DECLINE_INT };
static const char *NAMES[] = { "onLibreInitCompletion", "onRegistrationSuccess",
  "onRegistrationError", "onLibreStopped", "onSessionEnd", "onIncomingCall", "onCallAnswer",
  "onCallEnded", "onCallCancelled", "onCallRinging", "onCallReInvite", "onCallDeclineInternal" };
#define JS "Ljava/lang/String;"
static const char *SIGS[] = { "(Z)V", "()V", "(II)V", "()V", "()V", "(" JS JS JS JS ")V",
  "(" JS JS ")V", "(" JS ")V", "(" JS ")V", "(" JS JS ")V", "(" JS JS "ZZ)" JS, "(" JS ")V" };

/* One callback to make. seq != 0 guards it: it is made only if that call still exists in a state
 * within mask, and the call moves to state `to` (-1: unchanged) just before Java is called. */
typedef struct { int kind; unsigned seq, mask; int to, i1, i2; char *s[4]; } ev_t;
typedef struct { JNIEnv *env; jobject l; int n; ev_t ev[MAXCALLS + 4]; } req_t;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER, lmu = PTHREAD_MUTEX_INITIALIZER;
static jobject g_listener;          /* global ref from start(), dropped by stop() */
static int started, log_debug;
static call_t calls[MAXCALLS];
static acc_t accs[MAXACC];
static unsigned seq_no, in_no;      /* call/registration sequence; counter for unknown callers */
static char host[64] = "192.0.2.1", ua[S];
static FILE *logf;
static JavaVM *g_vm;                /* for the ring timeout's thread */

static void logln(const char *fmt, ...) {
  va_list ap;
  pthread_mutex_lock(&lmu);
  if (logf) {
    va_start(ap, fmt);
    fprintf(logf, "[sip-stand-in] ");
    vfprintf(logf, fmt, ap);
    fputc('\n', logf); fflush(logf);
    va_end(ap);
  }
  pthread_mutex_unlock(&lmu);
}

static char *dupz(const char *s) { return strdup(s ? s : ""); }

/* A Java string as a malloc'd C string (NULL for null), or copied into buf (empty for null). */
static char *jdup(JNIEnv *env, jstring js) {
  const char *c = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
  char *r = c ? strdup(c) : NULL;
  if (c) (*env)->ReleaseStringUTFChars(env, js, c);
  return r;
}

static void jget(JNIEnv *env, jstring js, char *buf, size_t n) {
  char *c = jdup(env, js);
  snprintf(buf, n, "%s", c ? c : "");
  free(c);
}

/* "sip:1001@host;x" and "1001" compare equal: the user part decides. */
static const char *userpart(const char *s, char *out) {
  const char *p = s;
  if (!strncmp(p, "sips:", 5)) p += 5;
  else if (!strncmp(p, "sip:", 4) || !strncmp(p, "tel:", 4)) p += 4;
  snprintf(out, S, "%s", p);
  out[strcspn(out, "@;>")] = 0;
  return out;
}

static int same(const char *a, const char *b) {
  char x[S], y[S];
  return a && b && *a && *b && !strcmp(userpart(a, x), userpart(b, y));
}

static unsigned hash(const char *s, unsigned h) {
  while (s && *s) h = (h ^ (unsigned char)*s++) * 16777619u;
  return h;
}

/* Pseudo-random ICE credentials (len chars) or, with len < 0, a sha-256 fingerprint. */
static char *token(char *out, int len, unsigned seed) {
  static const char al[] = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  int i, n = len < 0 ? 32 : len;
  for (i = 0; i < n; i++) {
    seed = seed * 1103515245u + 12345u;
    if (len < 0) sprintf(out + 3 * i, i < 31 ? "%02X:" : "%02X", (seed >> 16) & 0xff);
    else out[i] = al[(seed >> 16) % 62];
  }
  if (len >= 0) out[len] = 0;
  return out;
}

/* ---- SDP ---- */
typedef struct { char *b; size_t n, cap; } buf_t;

static void add(buf_t *o, const char *fmt, ...) {
  va_list ap;
  va_start(ap, fmt);
  int k = vsnprintf(NULL, 0, fmt, ap);
  va_end(ap);
  if (o->n + k + 3 > o->cap) { o->cap = (o->n + k + 3) * 2; o->b = realloc(o->b, o->cap); }
  va_start(ap, fmt);
  vsnprintf(o->b + o->n, k + 1, fmt, ap);
  va_end(ap);
  memcpy(o->b + o->n + k, "\r\n", 3);
  o->n += k + 2;
}

/* The network's own offer: one WebRTC-style audio stream (and, with video, a VP8 video stream
 * bundled with it), parameters derived from seq. */
static char *make_offer(unsigned seq, int video) {
  buf_t o = { 0 }; char uf[9], pw[25], fp[100];
  unsigned port = 40000 + 2 * (seq % 12000);
  token(uf, 8, seq * 7 + 1); token(pw, 24, seq * 13 + 5); token(fp, -1, seq * 31 + 3);
  add(&o, "v=0\r\no=- %u 1 IN IP4 %s\r\ns=-\r\nt=0 0\r\na=group:BUNDLE %s\r\n"
         "m=audio %u UDP/TLS/RTP/SAVPF 111 0 8 101\r\nc=IN IP4 %s\r\na=mid:0\r\n"
         "a=ice-ufrag:%s\r\na=ice-pwd:%s\r\na=fingerprint:sha-256 %s\r\na=setup:actpass\r\n"
         "a=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n"
         "a=rtpmap:101 telephone-event/8000\r\na=sendrecv\r\na=candidate:1 1 udp 2130706431 %s %u typ host",
      1000 + seq, host, video ? "0 1" : "0", port, host, uf, pw, fp, host, port);
  if (video)
    add(&o, "m=video %u UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 %s\r\na=mid:1\r\n"
           "a=ice-ufrag:%s\r\na=ice-pwd:%s\r\na=fingerprint:sha-256 %s\r\na=setup:actpass\r\n"
           "a=rtcp-mux\r\na=rtpmap:96 VP8/90000\r\na=sendrecv\r\na=candidate:1 1 udp 2130706431 %s %u typ host",
        port, host, uf, pw, fp, host, port);
  return o.b;
}

static const char *direction(const char *l) {
  static const char *d[] = { "a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive" };
  for (int i = 0; i < 4; i++) if (!strcmp(l, d[i])) return d[i];
  return NULL;
}

static int has_video(const char *sdp) { const char *v = sdp ? strstr(sdp, "m=video ") : NULL; return v && v[8] != '0'; }

/* mode 0: the answer to offer `in` (same m= lines, ports and codecs; directions mirrored;
 * transport parameters are the network's own). An empty offer gets the network's offer instead.
 * mode 1: `in` as a new offer from the same side, every stream set to direction `dir`. */
static char *sdp_rewrite(const char *in, int mode, const char *dir, unsigned seq) {
  buf_t o = { 0 };
  char line[2048], uf[9], pw[25], fp[100], user[64], rest[512];
  int in_m = 0, has_dir = 0, sess_dir = 0, cands = 0;
  unsigned port = 0; unsigned long sid, ver;
  const char *p = in, *d;
  if (!in || !strstr(in, "m=")) return mode ? dupz("") : make_offer(seq, 0);
  token(uf, 8, seq * 11 + 2); token(pw, 24, seq * 17 + 9); token(fp, -1, seq * 37 + 4);
  for (;;) {
    size_t len = strcspn(p, "\r\n");
    int end = !*p;
    if (end || (len > 1 && p[0] == 'm' && p[1] == '=')) { /* close the media section */
      if (in_m && mode == 0 && !has_dir && !sess_dir && port) add(&o, "a=sendrecv");
      if (in_m && mode == 0 && cands) add(&o, "a=candidate:1 1 udp 2130706431 %s %u typ host", host, port);
      if (in_m && mode == 1) add(&o, "%s", dir);
      if (end) break;
      in_m = 1; has_dir = 0; cands = 0; port = 0;
      sscanf(p + 2, "%*s %u", &port);
    }
    snprintf(line, sizeof line, "%.*s", (int)(len < sizeof line ? len : sizeof line - 1), p);
    p += len;
    while (*p == '\r' || *p == '\n') p++;
    if (!*line) continue;
    if ((d = direction(line))) {
      if (mode == 1) continue;
      if (in_m) has_dir = 1; else sess_dir = 1;
      add(&o, "%s", !strcmp(d, "a=sendonly") ? "a=recvonly" : !strcmp(d, "a=recvonly") ? "a=sendonly" : d);
    } else if (mode == 1) {
      if (!strncmp(line, "o=", 2) && sscanf(line, "o=%63s %lu %lu %511[^\r\n]", user, &sid, &ver, rest) == 4)
        add(&o, "o=%s %lu %lu %s", user, sid, ver + 1, rest);
      else add(&o, "%s", line);
    } else if (!strncmp(line, "o=", 2)) add(&o, "o=- %u 1 IN IP4 %s", 1000 + seq, host);
    else if (!strncmp(line, "s=", 2)) add(&o, "s=-");
    else if (!strncmp(line, "c=", 2)) add(&o, "c=IN IP4 %s", host);
    else if (!strcmp(line, "a=setup:actpass") || !strcmp(line, "a=setup:passive")) add(&o, "a=setup:active");
    else if (!strcmp(line, "a=setup:active")) add(&o, "a=setup:passive");
    else if (!strncmp(line, "a=ice-ufrag:", 12)) add(&o, "a=ice-ufrag:%s", uf);
    else if (!strncmp(line, "a=ice-pwd:", 10)) add(&o, "a=ice-pwd:%s", pw);
    else if (!strncmp(line, "a=fingerprint:", 14)) add(&o, "a=fingerprint:sha-256 %s", fp);
    else if (!strncmp(line, "a=candidate:", 12)) cands++;
    else if (strncmp(line, "a=end-of-candidates", 19) && strncmp(line, "a=ssrc", 6)
             && strncmp(line, "a=msid:", 7) && strncmp(line, "a=rtcp:", 7)) add(&o, "%s", line);
  }
  return o.b ? o.b : dupz("");
}

/* ---- state ---- */
static call_t *by_seq(unsigned seq) {
  for (int i = 0; i < MAXCALLS; i++) if (calls[i].state != FREE && calls[i].seq == seq) return &calls[i];
  return NULL;
}

static void set_state(call_t *c, int st) { c->state = st; if (st == FREE) { free(c->rsdp); c->rsdp = NULL; } }

/* The live call in `mask` named by a or b: call-id match beats peer match beats account match;
 * ties go to the newest call. */
static call_t *find_call(const char *a, const char *b, unsigned mask) {
  call_t *best = NULL;
  int bs = 0;
  for (int i = 0; i < MAXCALLS; i++) {
    call_t *c = &calls[i];
    const char *k[2] = { a, b };
    int sc = 0;
    if (c->state == FREE || !(B(c->state) & mask)) continue;
    for (int j = 0; j < 2; j++) {
      if (!k[j] || !*k[j]) continue;
      if (!strcmp(k[j], c->id)) sc = 3;
      else if (same(k[j], c->peer) && sc < 2) sc = 2;
      else if (same(k[j], c->acc) && sc < 1) sc = 1;
    }
    if (sc && (sc > bs || (sc == bs && c->seq > best->seq))) { best = c; bs = sc; }
  }
  return best;
}

/* The registered account named id, else the most recently registered one, else NULL. */
static acc_t *find_acc(const char *id) {
  acc_t *last = NULL;
  for (int i = 0; i < MAXACC; i++) {
    if (!accs[i].used) continue;
    if (same(id, accs[i].user)) return &accs[i];
    if (!last || accs[i].seq > last->seq) last = &accs[i];
  }
  return last;
}

/* A new call on account ac (or, unregistered, the id acc); its Call-ID host is the account's
 * domain. NULL when all slots are busy. */
static call_t *new_call(int st, const char *peer, acc_t *ac, const char *acc) {
  for (int i = 0; i < MAXCALLS; i++) {
    call_t *c = &calls[i];
    if (c->state != FREE) continue;
    c->state = st; c->seq = ++seq_no;
    snprintf(c->peer, S, "%s", peer);
    snprintf(c->acc, S, "%s", ac ? ac->user : acc);
    snprintf(c->id, sizeof c->id, "%08x-%u@%s", hash(peer, 2166136261u ^ c->seq), c->seq, ac ? ac->domain : host);
    return c;
  }
  return NULL;
}

/* ---- requests and callbacks ---- */
static void ev(req_t *r, int kind, call_t *c, unsigned mask, int to, const char *a, const char *b,
               const char *cc, const char *d, int i1, int i2) {
  ev_t *e = &r->ev[r->n++];
  e->kind = kind; e->seq = c ? c->seq : 0; e->mask = mask; e->to = to; e->i1 = i1; e->i2 = i2;
  e->s[0] = a ? dupz(a) : NULL; e->s[1] = b ? dupz(b) : NULL;
  e->s[2] = cc ? dupz(cc) : NULL; e->s[3] = d ? dupz(d) : NULL;
}

static void begin(req_t *r, JNIEnv *env) { r->env = env; r->l = NULL; r->n = 0; pthread_mutex_lock(&mu); }

static void invoke(JNIEnv *env, jobject l, ev_t *e) {
  jclass k = (*env)->GetObjectClass(env, l);
  jmethodID m = (*env)->GetMethodID(env, k, NAMES[e->kind], SIGS[e->kind]);
  jstring s[4] = { 0 };
  (*env)->DeleteLocalRef(env, k);
  if (!m) return; /* NoSuchMethodError stays pending for the Java caller */
  for (int i = 0; i < 4; i++) if (e->s[i]) s[i] = (*env)->NewStringUTF(env, e->s[i]);
  if (log_debug) logln("-> %s [%s] [%s] [%s] [%s] %d %d", NAMES[e->kind], e->s[0] ? e->s[0] : "",
                       e->s[1] ? e->s[1] : "", e->s[2] ? e->s[2] : "", e->s[3] ? e->s[3] : "", e->i1, e->i2);
  switch (e->kind) {
  case E_INIT: (*env)->CallVoidMethod(env, l, m, (jboolean)(e->i1 != 0)); break;
  case E_REG_ERR: (*env)->CallVoidMethod(env, l, m, (jint)e->i1, (jint)e->i2); break;
  case E_REINVITE: {
    jobject res = (*env)->CallObjectMethod(env, l, m, s[0], s[1], (jboolean)(e->i1 != 0), (jboolean)(e->i2 != 0));
    if (res && !(*env)->ExceptionCheck(env)) {   /* the listener's SDP answer: logged only */
      char *ans = jdup(env, (jstring)res);
      logln("   onCallReInvite returned [%s]", ans ? ans : "");
      free(ans);
    }
    if (res) (*env)->DeleteLocalRef(env, res);
    break;
  }
  default: (*env)->CallVoidMethod(env, l, m, s[0], s[1], s[2], s[3]); break;
  }
  for (int i = 0; i < 4; i++) if (s[i]) (*env)->DeleteLocalRef(env, s[i]);
}

/* Unlocks, then makes the queued callbacks in order. */
static void finish(req_t *r) {
  JNIEnv *env = r->env;
  if (!r->l && g_listener) r->l = (*env)->NewLocalRef(env, g_listener);
  pthread_mutex_unlock(&mu);
  for (int i = 0; i < r->n; i++) {
    ev_t *e = &r->ev[i];
    int ok = r->l && !(*env)->ExceptionCheck(env);
    if (ok && e->seq) {
      pthread_mutex_lock(&mu);
      call_t *c = by_seq(e->seq);
      if (!c || !(B(c->state) & e->mask)) ok = 0;
      else if (e->to >= 0) set_state(c, e->to);
      pthread_mutex_unlock(&mu);
    }
    if (ok) invoke(env, r->l, e);
    for (int j = 0; j < 4; j++) free(e->s[j]);
  }
  if (r->l) (*env)->DeleteLocalRef(env, r->l);
}

static void reset_all(void) {
  for (int i = 0; i < MAXCALLS; i++) set_state(&calls[i], FREE);
  memset(accs, 0, sizeof accs);
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_org_bralelix_libre_LibreNative_##name

NATIVE(start)(JNIEnv *env, jclass k, jobject listener, jstring cfg, jint port, jstring transport) {
  char c[S], t[S];
  const char *q; req_t r;
  jget(env, cfg, c, S); jget(env, transport, t, S);
  logln("start(%s, %d, %s)", c, (int)port, t);
  begin(&r, env);
  if (g_listener) (*env)->DeleteGlobalRef(env, g_listener);
  g_listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
  reset_all();
  for (q = c; *q && (*q == '.' || (*q >= '0' && *q <= '9')); q++) {}
  if (*c && !*q && strlen(c) < sizeof host) strcpy(host, c); /* media address: IPv4 only */
  started = *c && g_listener;
  ev(&r, E_INIT, NULL, 0, -1, NULL, NULL, NULL, NULL, started, 0);
  finish(&r);
}

NATIVE(stop)(JNIEnv *env, jclass k) {
  req_t r; int any = 0;
  logln("stop()");
  begin(&r, env);
  if (g_listener) {
    r.l = (*env)->NewLocalRef(env, g_listener);
    (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = NULL;
    for (int i = 0; i < MAXCALLS; i++) /* unanswered incoming: CANCEL; others: BYE */
      if (calls[i].state != FREE)
        ev(&r, (B(calls[i].state) & UNANSWERED_IN) ? E_CANCELLED : E_ENDED, NULL, 0, -1, calls[i].id, NULL, NULL, NULL, 0, 0);
    for (int i = 0; i < MAXACC; i++) any |= accs[i].used;
    if (any) ev(&r, E_SESSION_END, NULL, 0, -1, NULL, NULL, NULL, NULL, 0, 0);
    ev(&r, E_STOPPED, NULL, 0, -1, NULL, NULL, NULL, NULL, 0, 0);
  }
  reset_all();
  started = 0;
  finish(&r);
}

NATIVE(restart)(JNIEnv *env, jclass k, jstring acc) {
  char a[S]; req_t r;
  jget(env, acc, a, S);
  logln("restart(%s)", a); /* re-registers every account: one success if there is any */
  begin(&r, env);
  if (started && find_acc(a)) ev(&r, E_REG_OK, NULL, 0, -1, NULL, NULL, NULL, NULL, 0, 0);
  finish(&r);
}

NATIVE(register)(JNIEnv *env, jclass k, jstring user, jstring login, jstring pw, jstring host,
                 jstring port, jstring domain) {
  char u[S], d[S], l[S], h[S], p[S];
  req_t r; acc_t *a = NULL;
  jget(env, user, u, S); jget(env, login, l, S); jget(env, host, h, S); jget(env, port, p, S); jget(env, domain, d, S);
  logln("register(%s, %s, <password>, %s, %s, %s)", u, l, h, p, d);
  begin(&r, env);
  if (!started) { finish(&r); return; }
  if (!*d) ev(&r, E_REG_ERR, NULL, 0, -1, NULL, NULL, NULL, NULL, 0, 22);        /* no registrar: EINVAL */
  else if (!*u) ev(&r, E_REG_ERR, NULL, 0, -1, NULL, NULL, NULL, NULL, 403, 0);  /* 403 Forbidden */
  else {
    for (int i = 0; i < MAXACC && !a; i++) if (accs[i].used && same(u, accs[i].user)) a = &accs[i];
    for (int i = 0; i < MAXACC && !a; i++) if (!accs[i].used) a = &accs[i];
    if (!a) { a = &accs[0]; for (int i = 1; i < MAXACC; i++) if (accs[i].seq < a->seq) a = &accs[i]; }
    if (!a->used || !same(u, a->user)) { memset(a, 0, sizeof *a); snprintf(a->user, S, "%s", u); }
    a->used = 1; a->seq = ++seq_no;
    snprintf(a->domain, S, "%s", d);
    ev(&r, E_REG_OK, NULL, 0, -1, NULL, NULL, NULL, NULL, 0, 0);
  }
  finish(&r);
}

NATIVE(sendInvite)(JNIEnv *env, jclass k, jstring acc, jstring number, jstring callid, jstring sdp) {
  char n[S], a[S], v[S], *offer = jdup(env, sdp); req_t r; call_t *c = NULL;
  jget(env, number, n, S); jget(env, acc, a, S); jget(env, callid, v, S);
  logln("sendInvite(%s, %s, %s, %s)", a, n, v, offer ? offer : "null");
  begin(&r, env);
  if (started) {
    acc_t *ac = find_acc(a);
    if (ac && *n) c = new_call(OUT_TRYING, n, ac, a);
    if (!c) { /* not registered (403), no number (484) or no free call slot (486) */
      char id[S];
      snprintf(id, S, "%08x-0@%s", hash(n, 2166136261u), host);
      ev(&r, E_DECLINE_INT, NULL, 0, -1, id, NULL, NULL, NULL, 0, 0);
    } else {
      snprintf(ac->dialled, S, "%s", n);
      if (*v) snprintf(c->id, sizeof c->id, "%s", v); /* the Call-ID the app chose */
      c->rsdp = sdp_rewrite(offer, 0, NULL, c->seq);
      ev(&r, E_RINGING, c, B(OUT_TRYING), OUT_RINGING, c->id, "", NULL, NULL, 0, 0);
      ev(&r, E_ANSWER, c, B(OUT_RINGING), CONFIRMED, c->id, c->rsdp, NULL, NULL, 0, 0);
    }
  }
  free(offer);
  finish(&r);
}

/* A setting of the remote caller: the system property `name` into v ("" when unset). */
static char *setting(JNIEnv *env, const char *name, char *v, size_t n) {
  jclass k = (*env)->FindClass(env, "java/lang/System");
  jmethodID m = (*env)->GetStaticMethodID(env, k, "getProperty", "(" JS ")" JS);
  jstring key = (*env)->NewStringUTF(env, name);
  jstring val = (jstring)(*env)->CallStaticObjectMethod(env, k, m, key);
  jget(env, val, v, n);
  (*env)->DeleteLocalRef(env, key); (*env)->DeleteLocalRef(env, k);
  if (val) (*env)->DeleteLocalRef(env, val);
  return v;
}

/* The remote caller's ring timeout in ms: the system property libre.ringTimeoutMs, read when the
 * call is offered (default 60000; 0 or less: the caller never gives up). */
static long ring_timeout(JNIEnv *env) {
  char v[32];
  return *setting(env, "libre.ringTimeoutMs", v, sizeof v) ? atol(v) : 60000;
}

/* Whether the remote caller offers video as well: the system property libre.offerVideo is "true",
 * read when the call is offered (default: audio only). */
static int offer_video(JNIEnv *env) {
  char v[8];
  return !strcmp(setting(env, "libre.offerVideo", v, sizeof v), "true");
}

/* The caller gives up: a call still unanswered after its ring timeout gets the caller's CANCEL
 * (onCallCancelled), made on this thread of the stand-in's own, as the network's CANCEL would be. */
typedef struct { unsigned seq; long ms; } ring_t;
static void *give_up(void *arg) {
  ring_t t = *(ring_t *)arg; JNIEnv *env; req_t r; call_t *c;
  struct timespec ts = { t.ms / 1000, (t.ms % 1000) * 1000000L };
  free(arg);
  nanosleep(&ts, NULL);
  if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) return NULL;
  begin(&r, env);
  if ((c = by_seq(t.seq)) && (B(c->state) & UNANSWERED_IN)) {
    logln("ring timeout (%ld ms): the caller cancels %s", t.ms, c->id);
    ev(&r, E_CANCELLED, c, UNANSWERED_IN, FREE, c->id, NULL, NULL, NULL, 0, 0);
  }
  finish(&r);
  if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
  (*g_vm)->DetachCurrentThread(g_vm);
  return NULL;
}

NATIVE(sendReferForAccount)(JNIEnv *env, jclass k, jstring callid) {
  char a[S], from[S], name[S + 8]; req_t r; call_t *c; long ms = ring_timeout(env); pthread_t th;
  int video = offer_video(env);
  jget(env, callid, a, S);
  (*env)->GetJavaVM(env, &g_vm);
  logln("sendReferForAccount(%s)", a);
  begin(&r, env);
  if (started) {
    acc_t *ac = find_acc(a);
    if (ac && *ac->dialled) snprintf(from, S, "%s", ac->dialled); /* a call back from the last number dialled */
    else snprintf(from, S, "%u", 2000 + ++in_no);                 /* else a counter: 2001, 2002, ... */
    snprintf(name, sizeof name, "Caller %s", from);
    if ((c = new_call(IN_OFFERED, from, ac, a))) {
      if (*a) snprintf(c->id, sizeof c->id, "%s", a); /* the INVITE of the pushed call */
      c->rsdp = make_offer(c->seq, video);
      ev(&r, E_INCOMING, c, B(IN_OFFERED), -1, from, c->id, c->rsdp, name, 0, 0);
      if (ms > 0) {
        ring_t *t = malloc(sizeof *t);
        t->seq = c->seq; t->ms = ms;
        if (pthread_create(&th, NULL, give_up, t)) free(t); else pthread_detach(th);
      }
    }
  }
  finish(&r);
}

NATIVE(progressCall)(JNIEnv *env, jclass k, jstring number, jstring acc) {
  char n[S], a[S]; call_t *c;
  jget(env, number, n, S); jget(env, acc, a, S);
  logln("progressCall(%s, %s)", n, a);
  pthread_mutex_lock(&mu);
  if ((c = find_call(n, a, B(IN_OFFERED)))) c->state = IN_EARLY; /* 180 Ringing sent */
  pthread_mutex_unlock(&mu);
}

NATIVE(acceptCall)(JNIEnv *env, jclass k, jstring addr, jstring acc, jstring sdp) {
  char n[S], a[S], *ans = jdup(env, sdp); req_t r; call_t *c;
  jget(env, addr, n, S); jget(env, acc, a, S);
  logln("acceptCall(%s, %s, %s)", n, a, ans ? ans : "null");
  begin(&r, env);
  if ((c = find_call(n, a, UNANSWERED_IN))) {
    if (!ans || !strstr(ans, "m=")) /* 200 OK without an answer: the caller ACKs, then BYEs */
      ev(&r, E_ENDED, c, UNANSWERED_IN, FREE, c->id, NULL, NULL, NULL, 0, 0);
    else ev(&r, E_ANSWER, c, UNANSWERED_IN, CONFIRMED, c->id, c->rsdp, NULL, NULL, 0, 0);
  }
  free(ans);
  finish(&r);
}

static void end_call(JNIEnv *env, const char *what, jstring x, jstring y) {
  char a[S], b[S]; req_t r; call_t *c;
  jget(env, x, a, S); jget(env, y, b, S);
  logln("%s(%s, %s)", what, a, b);
  begin(&r, env);
  if ((c = find_call(a, b, LIVE))) ev(&r, E_ENDED, c, LIVE, FREE, c->id, NULL, NULL, NULL, 0, 0);
  finish(&r);
}

NATIVE(declineCall)(JNIEnv *env, jclass k, jstring addr, jstring acc) { end_call(env, "declineCall", addr, acc); }
NATIVE(rejectIncomingCall)(JNIEnv *env, jclass k, jstring acc, jstring addr) { end_call(env, "rejectIncomingCall", acc, addr); }
NATIVE(setUserAgent)(JNIEnv *env, jclass k, jstring agent) {
  pthread_mutex_lock(&mu);
  jget(env, agent, ua, S);
  pthread_mutex_unlock(&mu);
  logln("setUserAgent(%s)", ua);
}

NATIVE(sendDtmf)(JNIEnv *env, jclass k, jstring number, jstring acc, jchar ch) {
  char n[S], a[S];
  int ok = (ch >= '0' && ch <= '9') || ch == '*' || ch == '#' || (ch >= 'A' && ch <= 'D') || (ch >= 'a' && ch <= 'd');
  jget(env, number, n, S); jget(env, acc, a, S);
  pthread_mutex_lock(&mu);
  call_t *c = ok ? find_call(n, a, EST) : NULL;
  logln("sendDtmf(%s, %s, %c): %s", n, a, ok ? (char)ch : '?', c ? c->id : "dropped");
  pthread_mutex_unlock(&mu); /* RFC 4733 events are not acknowledged, so there is no callback */
}

static void reinvite(JNIEnv *env, const char *what, jstring x, jstring y, jstring sdp, int to) {
  char a[S], b[S], *offer = jdup(env, sdp); req_t r; call_t *c;
  jget(env, x, a, S); jget(env, y, b, S);
  logln("%s(%s, %s, %s)", what, a, b, offer ? offer : "null");
  begin(&r, env);
  if ((c = find_call(a, b, EST))) {
    char *ans = sdp_rewrite(offer, 0, NULL, c->seq);
    ev(&r, E_ANSWER, c, EST, to, c->id, ans, NULL, NULL, 0, 0);
    free(ans);
  }
  free(offer);
  finish(&r);
}

NATIVE(sendHold)(JNIEnv *env, jclass k, jstring n, jstring a, jstring sdp) { reinvite(env, "sendHold", n, a, sdp, HELD); }
NATIVE(sendResume)(JNIEnv *env, jclass k, jstring n, jstring a, jstring sdp) { reinvite(env, "sendResume", n, a, sdp, CONFIRMED); }
NATIVE(transferUnattendCall)(JNIEnv *env, jclass k, jstring acc, jstring callid, jstring number, jstring target) {
  char n[S], a[S], t[S], s[S]; req_t r; call_t *c;
  jget(env, acc, a, S); jget(env, callid, s, S); jget(env, number, n, S); jget(env, target, t, S);
  logln("transferUnattendCall(%s, %s, %s, %s)", a, s, n, t);
  begin(&r, env);
  /* REFER 202; the transferee holds us (re-INVITE a=sendonly), NOTIFY 200, then BYE. An empty
   * target gets 400 and the call goes on unchanged. */
  if (*t && (c = find_call(s, a, EST))) {
    char *hold = sdp_rewrite(c->rsdp, 1, "a=sendonly", c->seq);
    ev(&r, E_REINVITE, c, EST, HELD, c->id, hold, NULL, NULL, 1, has_video(c->rsdp));
    ev(&r, E_ENDED, c, EST, FREE, c->id, NULL, NULL, NULL, 0, 0);
    free(hold);
  }
  finish(&r);
}

NATIVE(startLogging)(JNIEnv *env, jclass k, jstring path, jboolean debug) {
  char p[1024];
  jget(env, path, p, sizeof p);
  pthread_mutex_lock(&lmu);
  if (logf) fclose(logf);
  logf = *p ? fopen(p, "a") : NULL;
  log_debug = debug != 0;
  pthread_mutex_unlock(&lmu);
  logln("startLogging(%s, %d)", p, (int)debug);
}
