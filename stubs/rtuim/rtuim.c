/*
 * Stand-in for the app's native IM core (librtuim.so), behind org.bralelix.rtu.im.core.CoreImpl
 * and org.bralelix.rtu.im.core.EventsHandleImpl. The IM server's side is kept in memory
 * (users, presence, messages, files); every request computes its answer from that state and
 * queues events for the sessions concerned; CoreImpl.nativePoll hands them out as a chain.
 * Plain C, JNI only. Build: see stubs/rtuim/README.md.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* Event type codes returned by EventsHandleImpl.nativeGetEventType (EventType.fromCode). */
enum { EV_NONE, EV_SYNC_FINISHED, EV_SYNC_STOPPED, EV_INCOMING_MESSAGE, EV_MESSAGE_SENT,
       EV_STATUS_CHANGED, EV_IGNORED, EV_SKIPPED, EV_PRESENCE_CHANGED, EV_FILE_DATA, EV_TYPING,
       EV_TRANSACTION_COMPLETED, EV_READY, EV_CHUNK_REQUEST, EV_FILE_TRANSFER_FINISHED,
       EV_NEW_FILE, EV_FILE_SENT, EV_FILE_CHUNK };

#define MAX_CHUNK 102400              /* largest download chunk */
#define MAX_FILE (64 * 1024 * 1024)   /* largest accepted upload */
#define MAX_SESSIONS 32
#define MAX_LIVE 4096                 /* polled, not yet deallocated events kept */

typedef struct Ev {
    jlong h, next;                    /* own handle; next handle in the polled chain (0 = end) */
    int type, success, is_new, online, remote_type, ev_status, size, plen, clen;
    int has_preview, has_chunk;
    jlong event_id, tid, job_id, read_id, deleted_id, time, last_seen;
    char *text, *remote;
    unsigned char *preview, *chunk;
    struct Ev *link;                  /* session queue before poll, live list after */
} Ev;

typedef struct Sub { char *id; struct Sub *next; } Sub;

typedef struct Session {
    int used, logged_in, port, proto, log_level;
    jweak obj;
    jobject log;
    char *login, *password, *server;
    jlong account;
    Ev *qh, *qt;
    Sub *subs;
} Session;

typedef struct User { char *login; jlong last_seen; } User;

typedef struct Msg {
    jlong id, rid, tid, client_id, time;  /* id: sender's event id; rid: recipient's */
    char *from, *to, *text, *mime, *name, *caption;
    int to_type, is_file, complete, status, deleted, hid_from, hid_to, size, got, plen;
    unsigned char *data, *preview;
    Session *uploader;
} Msg;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static Session sess[MAX_SESSIONS];
static User *users; static int nusers;
static Msg **msgs; static int nmsgs;
static Ev *live_h, *live_t; static int nlive;
static jlong next_handle = 1, next_event_id = 1000, next_tid = 1;
static char logbuf[512]; static jobject logobj; static int loglvl;

static jlong now(void) { return (jlong)time(NULL); }
static char *sdup(const char *s) { return s ? strdup(s) : NULL; }
static int same(const char *a, const char *b) { return a && b && strcmp(a, b) == 0; }

static char *jstr(JNIEnv *env, jstring js) {
    if (!js) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    char *r = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, js, c);
    return r;
}

static unsigned char *jbytes(JNIEnv *env, jbyteArray a, int max, int *len) {
    *len = 0;
    if (!a) return NULL;
    int n = (*env)->GetArrayLength(env, a);
    if (max >= 0 && n > max) n = max;
    unsigned char *b = malloc(n ? n : 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)b);
    *len = n;
    return b;
}

static unsigned char *bdup(const unsigned char *p, int n) {
    unsigned char *b = malloc(n ? n : 1);
    if (n) memcpy(b, p, n);
    return b;
}

/* ---- debug log: one line per native call, delivered after the lock is released ---- */
static void slog(Session *s, int level, const char *fmt, ...) {
    if (!s || !s->log || level > s->log_level) return;
    va_list ap; va_start(ap, fmt);
    vsnprintf(logbuf, sizeof logbuf, fmt, ap);
    va_end(ap);
    logobj = s->log; loglvl = level;
}

static jlong leave(JNIEnv *env, jlong r) {
    jobject obj = logobj ? (*env)->NewLocalRef(env, logobj) : NULL;
    char line[sizeof logbuf]; int lvl = loglvl;
    memcpy(line, logbuf, sizeof line);
    logobj = NULL;
    pthread_mutex_unlock(&mu);
    if (obj) {
        jclass c = (*env)->GetObjectClass(env, obj);
        jmethodID m = (*env)->GetMethodID(env, c, "message", "(ILjava/lang/String;)V");
        if (m) (*env)->CallVoidMethod(env, obj, m, (jint)lvl, (*env)->NewStringUTF(env, line));
        else (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, obj);
    }
    return r;
}

/* ---- events ---- */
static Ev *new_ev(int type) {
    Ev *e = calloc(1, sizeof *e);
    e->type = type; e->time = now(); e->success = 1;
    return e;
}

static void free_ev(Ev *e) {
    free(e->text); free(e->remote); free(e->preview); free(e->chunk); free(e);
}

static Ev *clone_ev(const Ev *o) {
    Ev *e = malloc(sizeof *e);
    *e = *o;
    e->text = sdup(o->text); e->remote = sdup(o->remote); e->link = NULL;
    e->preview = o->has_preview ? bdup(o->preview, o->plen) : NULL;
    e->chunk = o->has_chunk ? bdup(o->chunk, o->clen) : NULL;
    return e;
}

static void push(Session *s, Ev *e) {
    e->link = NULL;
    if (s->qt) s->qt->link = e; else s->qh = e;
    s->qt = e;
}

/* Queues a copy of e for every session logged in as login; e itself is freed. */
static void send_to(const char *login, Ev *e) {
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (sess[i].used && sess[i].logged_in && same(sess[i].login, login)) push(&sess[i], clone_ev(e));
    free_ev(e);
}

static Ev *find_ev(jlong h) {
    for (Ev *e = live_h; e; e = e->link) if (e->h == h) return e;
    return NULL;
}

static void drop_live(jlong h) {
    Ev *p = NULL;
    for (Ev *e = live_h; e; p = e, e = e->link) {
        if (e->h != h) continue;
        if (p) p->link = e->link; else live_h = e->link;
        if (live_t == e) live_t = p;
        nlive--;
        free_ev(e);
        return;
    }
}

static void add_live(Ev *e) {
    e->link = NULL;
    if (live_t) live_t->link = e; else live_h = e;
    live_t = e; nlive++;
    while (nlive > MAX_LIVE) drop_live(live_h->h); /* never released: oldest handle goes stale */
}

/* ---- users, presence ---- */
static User *user(const char *login, int create) {
    for (int i = 0; i < nusers; i++) if (same(users[i].login, login)) return &users[i];
    if (!create) return NULL;
    users = realloc(users, (nusers + 1) * sizeof *users);
    users[nusers].login = strdup(login); users[nusers].last_seen = 0;
    return &users[nusers++];
}

static int online(const char *login) {
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (sess[i].used && sess[i].logged_in && same(sess[i].login, login)) return 1;
    return 0;
}

static Ev *presence_ev(const char *login) {
    Ev *e = new_ev(EV_PRESENCE_CHANGED);
    User *u = user(login, 0);
    e->remote = sdup(login);
    e->online = online(login);
    e->last_seen = e->online ? now() : (u ? u->last_seen : 0);
    return e;
}

static int subscribed(Session *s, const char *id) {
    for (Sub *b = s->subs; b; b = b->next) if (same(b->id, id)) return 1;
    return 0;
}

static void notify_presence(const char *login) {
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (sess[i].used && sess[i].logged_in && subscribed(&sess[i], login)) push(&sess[i], presence_ev(login));
}

/* ---- messages ---- */
static Msg *new_msg(Session *s, const char *to, int to_type) {
    Msg *m = calloc(1, sizeof *m);
    m->id = next_event_id++;
    /* a message to oneself gets a second id for its incoming copy */
    m->rid = (to_type == 0 && same(s->login, to)) ? next_event_id++ : m->id;
    m->tid = next_tid++;
    m->time = now();
    m->from = strdup(s->login); m->to = strdup(to); m->to_type = to_type;
    msgs = realloc(msgs, (nmsgs + 1) * sizeof *msgs);
    msgs[nmsgs++] = m;
    return m;
}

static int sees_out(const Msg *m, const char *login) { return !m->deleted && !m->hid_from && same(m->from, login); }
static int sees_in(const Msg *m, const char *login) {
    return !m->deleted && !m->hid_to && m->to_type == 0 && same(m->to, login) && (!m->is_file || m->complete);
}

static void fill_file(Ev *e, const Msg *m) {
    e->size = m->size; e->has_preview = 1; e->plen = m->plen;
    e->preview = bdup(m->preview, m->plen);
}

/* Sender's view: MESSAGE_SENT or FILE_SENT. */
static Ev *ev_out(const Msg *m, int is_new) {
    Ev *e = new_ev(m->is_file ? EV_FILE_SENT : EV_MESSAGE_SENT);
    e->event_id = m->id; e->tid = m->tid; e->job_id = m->tid; e->is_new = is_new;
    e->remote = sdup(m->to); e->remote_type = m->to_type; e->time = m->time;
    e->ev_status = m->status;
    e->text = sdup(m->is_file ? m->caption : m->text);
    if (m->is_file) fill_file(e, m);
    return e;
}

/* Recipient's view: INCOMING_MESSAGE or NEW_FILE. */
static Ev *ev_in(const Msg *m, int is_new) {
    Ev *e = new_ev(m->is_file ? EV_NEW_FILE : EV_INCOMING_MESSAGE);
    e->event_id = m->rid; e->is_new = is_new;
    e->remote = sdup(m->from); e->remote_type = 0; e->time = m->time;
    e->ev_status = m->status;
    e->text = sdup(m->is_file ? m->caption : m->text);
    if (m->is_file) fill_file(e, m);
    return e;
}

/* Hands a sent message to its recipient if online; the sender then hears "delivered". */
static void deliver(Msg *m) {
    if (m->to_type != 0 || m->deleted || m->status > 0 || (m->is_file && !m->complete) || !online(m->to)) return;
    m->status = 1;
    send_to(m->to, ev_in(m, 1));
    if (!m->is_file) send_to(m->from, ev_out(m, 1));
}

static Ev *simple(int type, jlong tid, int success) {
    Ev *e = new_ev(type);
    e->tid = tid; e->job_id = tid; e->success = success;
    return e;
}

static jlong completed(Session *s) {
    jlong tid = next_tid++;
    push(s, simple(EV_TRANSACTION_COMPLETED, tid, 1));
    return tid;
}

/* ---- sessions (one per CoreImpl object) ---- */
static void session_logout(Session *s) {
    if (!s->logged_in) return;
    s->logged_in = 0;
    for (int i = 0; i < nmsgs; i++)
        if (msgs[i]->uploader == s && !msgs[i]->complete) { msgs[i]->deleted = 1; msgs[i]->uploader = NULL; }
    User *u = user(s->login, 1);
    u->last_seen = now();
    if (!online(s->login)) notify_presence(s->login);
    free(s->login); free(s->password); free(s->server);
    s->login = s->password = s->server = NULL;
}

static void session_free(JNIEnv *env, Session *s) {
    session_logout(s);
    while (s->qh) { Ev *e = s->qh; s->qh = e->link; free_ev(e); }
    while (s->subs) { Sub *b = s->subs; s->subs = b->next; free(b->id); free(b); }
    if (s->log) (*env)->DeleteGlobalRef(env, s->log);
    (*env)->DeleteWeakGlobalRef(env, s->obj);
    memset(s, 0, sizeof *s);
}

static Session *get_session(JNIEnv *env, jobject thiz, int create) {
    Session *freeslot = NULL;
    for (int i = 0; i < MAX_SESSIONS; i++) {
        Session *s = &sess[i];
        if (s->used && (*env)->IsSameObject(env, s->obj, thiz)) return s;
        if (s->used && (*env)->IsSameObject(env, s->obj, NULL)) session_free(env, s); /* collected */
        if (!s->used && !freeslot) freeslot = s;
    }
    if (!create || !freeslot) return NULL;
    freeslot->used = 1;
    freeslot->obj = (*env)->NewWeakGlobalRef(env, thiz);
    return freeslot;
}

#define CORE(name) Java_org_bralelix_rtu_im_core_CoreImpl_##name
#define EVH(name) Java_org_bralelix_rtu_im_core_EventsHandleImpl_##name
#define BEGIN(what) \
    pthread_mutex_lock(&mu); \
    Session *s = get_session(env, thiz, 1); \
    if (!s || !s->logged_in) { slog(s, 0, "%s: not logged in", what); return leave(env, 0); }
#define FAIL(...) do { slog(s, 0, __VA_ARGS__); return leave(env, 0); } while (0)

/* ---- CoreImpl natives ---- */
JNIEXPORT void JNICALL CORE(nativeLogin)(JNIEnv *env, jobject thiz, jstring server, jint port,
        jstring login, jlong accountId, jstring password, jint proto) {
    pthread_mutex_lock(&mu);
    Session *s = get_session(env, thiz, 1);
    if (!s) { leave(env, 0); return; }
    session_logout(s);
    char *l = jstr(env, login);
    if (!l || !*l) {
        free(l);
        push(s, simple(EV_SYNC_STOPPED, 0, 0));
        slog(s, 0, "login: empty login refused");
        leave(env, 0); return;
    }
    int was_online = online(l);
    s->login = l; s->password = jstr(env, password); s->server = jstr(env, server);
    s->port = port; s->proto = proto; s->account = accountId; s->logged_in = 1;
    user(l, 1)->last_seen = now();
    for (int i = 0; i < nmsgs; i++) if (same(msgs[i]->to, l)) deliver(msgs[i]); /* stored while offline */
    push(s, simple(EV_SYNC_FINISHED, 0, 1));
    if (!was_online) notify_presence(l);
    slog(s, 1, "login %s@%s:%d account %lld proto %d", l, s->server ? s->server : "", (int)port,
         (long long)accountId, (int)proto);
    leave(env, 0);
}

JNIEXPORT void JNICALL CORE(nativeDisconnect)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&mu);
    Session *s = get_session(env, thiz, 1);
    if (s) {
        session_logout(s);
        push(s, simple(EV_SYNC_STOPPED, 0, 1));
        slog(s, 1, "disconnect");
    }
    leave(env, 0);
}

JNIEXPORT jlong JNICALL CORE(nativePoll)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&mu);
    Session *s = get_session(env, thiz, 0);
    if (!s || !s->qh) return leave(env, 0);
    Ev *e = s->qh;
    s->qh = s->qt = NULL;
    for (Ev *x = e; x; x = x->link) x->h = next_handle++;
    jlong head = e->h;
    while (e) {
        Ev *n = e->link;
        e->next = n ? n->h : 0;
        add_live(e);
        e = n;
    }
    return leave(env, head);
}

JNIEXPORT void JNICALL CORE(nativeSetDebug)(JNIEnv *env, jobject thiz, jint level, jobject log) {
    pthread_mutex_lock(&mu);
    Session *s = get_session(env, thiz, 1);
    if (s) {
        if (s->log) (*env)->DeleteGlobalRef(env, s->log);
        s->log = log ? (*env)->NewGlobalRef(env, log) : NULL;
        s->log_level = level;
    }
    leave(env, 0);
}

JNIEXPORT jlong JNICALL CORE(nativeRequestStatus)(JNIEnv *env, jobject thiz, jstring contactId) {
    BEGIN("requestStatus");
    char *id = jstr(env, contactId);
    if (!id || !*id) { free(id); FAIL("requestStatus: no contact"); }
    if (!subscribed(s, id)) {
        Sub *b = malloc(sizeof *b);
        b->id = strdup(id); b->next = s->subs; s->subs = b;
    }
    Ev *e = presence_ev(id);
    slog(s, 1, "requestStatus %s: %s", id, e->online ? "online" : "offline");
    push(s, e);
    free(id);
    return leave(env, completed(s));
}

static jlong send_text(JNIEnv *env, Session *s, jstring contactId, jint type, const char *text, jlong clientId) {
    char *to = jstr(env, contactId);
    if (!to || !*to || type < 0 || type > 2 || !text) { free(to); FAIL("send: bad arguments"); }
    Msg *m = new_msg(s, to, type);
    free(to);
    m->text = strdup(text); m->client_id = clientId;
    push(s, ev_out(m, 1));
    deliver(m);
    slog(s, 1, "send %lld to %s: event %lld", (long long)m->tid, m->to, (long long)m->id);
    return leave(env, m->tid);
}

JNIEXPORT jlong JNICALL CORE(nativeSendMessage)(JNIEnv *env, jobject thiz, jstring contactId,
        jint type, jstring text, jlong clientId) {
    BEGIN("sendMessage");
    char *t = jstr(env, text);
    jlong r = send_text(env, s, contactId, type, t, clientId);
    free(t);
    return r;
}

static void coord(char *out, double v) { /* locale-free "%.6f" */
    unsigned long long u = (unsigned long long)((v < 0 ? -v : v) * 1e6 + 0.5);
    sprintf(out, "%s%llu.%06llu", v < 0 && u ? "-" : "", u / 1000000, u % 1000000);
}

JNIEXPORT jlong JNICALL CORE(nativeSendLocation)(JNIEnv *env, jobject thiz, jstring contactId,
        jint type, jdouble lat, jdouble lon) {
    BEGIN("sendLocation");
    if (!(lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180)) FAIL("sendLocation: bad coordinates");
    char a[48], b[48], text[100];
    coord(a, lat); coord(b, lon);
    snprintf(text, sizeof text, "geo:%s,%s", a, b);
    return send_text(env, s, contactId, type, text, 0);
}

JNIEXPORT jlong JNICALL CORE(nativeSendTyping)(JNIEnv *env, jobject thiz, jstring contactId, jint type) {
    BEGIN("sendTyping");
    char *to = jstr(env, contactId);
    if (!to || !*to || type < 0 || type > 2) { free(to); FAIL("sendTyping: bad arguments"); }
    if (type == 0) {
        Ev *e = new_ev(EV_TYPING);
        e->remote = sdup(s->login);
        send_to(to, e);
    }
    free(to);
    return leave(env, completed(s));
}

JNIEXPORT jlong JNICALL CORE(nativeMarkAsRead)(JNIEnv *env, jobject thiz, jlong eventId,
        jstring contactId, jint type) {
    BEGIN("markAsRead");
    char *from = jstr(env, contactId);
    Msg *m = NULL;
    for (int i = 0; i < nmsgs && type == 0; i++)
        if (msgs[i]->rid == eventId && sees_in(msgs[i], s->login) && same(msgs[i]->from, from)) m = msgs[i];
    free(from);
    if (!m) FAIL("markAsRead: no incoming event %lld", (long long)eventId);
    if (m->status < 2) {
        m->status = 2;
        Ev *e = new_ev(EV_STATUS_CHANGED);
        e->event_id = e->read_id = m->id; e->ev_status = 2; e->remote = sdup(s->login);
        send_to(m->from, e);
    }
    return leave(env, completed(s));
}

JNIEXPORT jlong JNICALL CORE(nativeDeleteEvent)(JNIEnv *env, jobject thiz, jlong eventId) {
    BEGIN("deleteEvent");
    Msg *m = NULL;
    for (int i = 0; i < nmsgs; i++)
        if ((msgs[i]->id == eventId && sees_out(msgs[i], s->login)) ||
            (msgs[i]->rid == eventId && sees_in(msgs[i], s->login))) m = msgs[i];
    if (!m) FAIL("deleteEvent: no event %lld", (long long)eventId);
    m->deleted = 1;
    Ev *e = new_ev(EV_FILE_DATA);
    e->event_id = e->deleted_id = m->id; e->remote = sdup(m->to); e->remote_type = m->to_type;
    send_to(m->from, e);
    if (m->to_type == 0 && (!m->is_file || m->complete)) {
        e = new_ev(EV_FILE_DATA);
        e->event_id = e->deleted_id = m->rid; e->remote = sdup(m->from);
        send_to(m->to, e);
    }
    return leave(env, completed(s));
}

JNIEXPORT jlong JNICALL CORE(nativeDeleteContactHistory)(JNIEnv *env, jobject thiz, jstring contactId, jint type) {
    BEGIN("deleteContactHistory");
    char *id = jstr(env, contactId);
    if (!id || !*id) { free(id); FAIL("deleteContactHistory: no contact"); }
    int n = 0;
    for (int i = 0; i < nmsgs; i++) {
        Msg *m = msgs[i];
        if (sees_out(m, s->login) && same(m->to, id) && m->to_type == type) {
            m->hid_from = 1; n++;
            Ev *e = new_ev(EV_FILE_DATA);
            e->event_id = e->deleted_id = m->id; e->remote = sdup(id); e->remote_type = type;
            send_to(s->login, e);
        }
        if (type == 0 && sees_in(m, s->login) && same(m->from, id)) {
            m->hid_to = 1; n++;
            Ev *e = new_ev(EV_FILE_DATA);
            e->event_id = e->deleted_id = m->rid; e->remote = sdup(id);
            send_to(s->login, e);
        }
    }
    slog(s, 1, "deleteContactHistory %s: %d events", id, n);
    free(id);
    return leave(env, completed(s));
}

/* Queues the stored events of this login in [start, end] (seconds), optionally for one contact. */
static jlong history(JNIEnv *env, Session *s, const char *cid, int ctype, jlong start, jlong end) {
    int n = 0;
    for (int i = 0; i < nmsgs; i++) {
        Msg *m = msgs[i];
        if (m->time < start || m->time > end) continue;
        if (sees_out(m, s->login) && (!cid || (same(m->to, cid) && m->to_type == ctype))) {
            push(s, ev_out(m, 0)); n++;
        }
        if (sees_in(m, s->login) && (!cid || (same(m->from, cid) && ctype == 0))) {
            push(s, ev_in(m, 0)); n++;
        }
    }
    push(s, simple(EV_READY, 0, 1));
    slog(s, 1, "history %s [%lld, %lld]: %d events", cid ? cid : "*", (long long)start, (long long)end, n);
    return leave(env, completed(s));
}

JNIEXPORT jlong JNICALL CORE(nativeLoadHistory)(JNIEnv *env, jobject thiz, jstring contactId,
        jint type, jlong startTime, jlong endTime) {
    BEGIN("loadHistory");
    char *id = jstr(env, contactId);
    if (!id || !*id) { free(id); FAIL("loadHistory: no contact"); }
    jlong r = history(env, s, id, type, startTime, endTime);
    free(id);
    return r;
}

JNIEXPORT jlong JNICALL CORE(nativeLoadHistoryByDialogs)(JNIEnv *env, jobject thiz, jlong startTime, jlong endTime) {
    BEGIN("loadHistoryByDialogs");
    return history(env, s, NULL, 0, startTime, endTime);
}

/* chunkSize is taken as the whole file's size (what the Java caller passes). */
JNIEXPORT jlong JNICALL CORE(nativeBeginSendFile)(JNIEnv *env, jobject thiz, jstring contactId,
        jint type, jint chunkSize, jbyteArray thumbnail, jstring thumbnailMime, jstring fileName,
        jstring caption) {
    BEGIN("beginSendFile");
    char *to = jstr(env, contactId);
    if (!to || !*to || type < 0 || type > 2 || chunkSize <= 0 || chunkSize > MAX_FILE) {
        free(to); FAIL("beginSendFile: bad arguments");
    }
    Msg *m = new_msg(s, to, type);
    free(to);
    m->is_file = 1; m->size = chunkSize; m->data = malloc(chunkSize); m->uploader = s;
    m->preview = jbytes(env, thumbnail, -1, &m->plen);
    if (!m->preview) m->preview = malloc(1);
    m->mime = jstr(env, thumbnailMime); m->name = jstr(env, fileName); m->caption = jstr(env, caption);
    push(s, ev_out(m, 1));
    Ev *e = simple(EV_CHUNK_REQUEST, m->tid, 1);
    e->event_id = m->id; e->size = m->size;
    push(s, e);
    slog(s, 1, "beginSendFile job %lld to %s: %d bytes", (long long)m->tid, m->to, m->size);
    return leave(env, m->tid);
}

JNIEXPORT jlong JNICALL CORE(nativeSendNextChunk)(JNIEnv *env, jobject thiz, jlong transactionId,
        jbyteArray fileChunk, jint chunkSize) {
    BEGIN("sendNextChunk");
    Msg *m = NULL;
    for (int i = 0; i < nmsgs; i++)
        if (msgs[i]->tid == transactionId && msgs[i]->is_file && !msgs[i]->complete &&
            !msgs[i]->deleted && msgs[i]->uploader == s) m = msgs[i];
    if (!m || !fileChunk || chunkSize < 0) FAIL("sendNextChunk: no upload %lld", (long long)transactionId);
    int n;
    unsigned char *b = jbytes(env, fileChunk, chunkSize, &n);
    if (m->got + n > m->size) { /* more bytes than announced: the upload fails */
        free(b);
        m->deleted = 1; m->uploader = NULL;
        Ev *e = simple(EV_FILE_TRANSFER_FINISHED, m->tid, 0);
        e->event_id = m->id;
        push(s, e);
        FAIL("sendNextChunk: job %lld exceeds %d bytes", (long long)m->tid, m->size);
    }
    memcpy(m->data + m->got, b, n);
    free(b);
    m->got += n;
    Ev *e = simple(m->got < m->size ? EV_CHUNK_REQUEST : EV_FILE_TRANSFER_FINISHED, m->tid, 1);
    e->event_id = m->id; e->size = m->size;
    push(s, e);
    if (m->got == m->size) { m->complete = 1; m->uploader = NULL; deliver(m); }
    return leave(env, -1);
}

/* chunkSize is the largest chunk to hand out (capped at MAX_CHUNK; <= 0 means MAX_CHUNK). */
JNIEXPORT jlong JNICALL CORE(nativeBeginDownloadFile)(JNIEnv *env, jobject thiz, jlong eventId, jint chunkSize) {
    BEGIN("beginDownloadFile");
    Msg *m = NULL;
    for (int i = 0; i < nmsgs; i++)
        if (msgs[i]->is_file && msgs[i]->complete &&
            ((msgs[i]->id == eventId && sees_out(msgs[i], s->login)) ||
             (msgs[i]->rid == eventId && sees_in(msgs[i], s->login)))) m = msgs[i];
    if (!m) FAIL("beginDownloadFile: no file event %lld", (long long)eventId);
    int cs = (chunkSize <= 0 || chunkSize > MAX_CHUNK) ? MAX_CHUNK : chunkSize;
    jlong tid = next_tid++;
    for (int off = 0; off < m->size; off += cs) {
        int n = m->size - off < cs ? m->size - off : cs;
        Ev *e = simple(EV_FILE_CHUNK, tid, 1);
        e->event_id = eventId; e->size = m->size;
        e->has_chunk = 1; e->clen = n; e->chunk = bdup(m->data + off, n);
        push(s, e);
    }
    Ev *e = simple(EV_FILE_TRANSFER_FINISHED, tid, 1);
    e->event_id = eventId; e->size = m->size;
    push(s, e);
    slog(s, 1, "download job %lld: event %lld, %d bytes", (long long)tid, (long long)eventId, m->size);
    return leave(env, tid);
}

/* ---- EventsHandleImpl natives (every one takes the handle from nativePoll/nativeSetNextEvent) ---- */
#define GET(name, jt, expr) \
    JNIEXPORT jt JNICALL EVH(name)(JNIEnv *env, jobject thiz, jlong h) { \
        jt r = 0; pthread_mutex_lock(&mu); \
        Ev *e = find_ev(h); if (e) r = (jt)(expr); \
        pthread_mutex_unlock(&mu); return r; }

GET(nativeGetEventType, jint, e->type)
GET(nativeGetStatus, jint, e->online)
GET(nativeSetNextEvent, jlong, e->next)
GET(nativeGetTransactionId, jlong, e->tid)
GET(nativeIsSuccess, jint, e->success)
GET(nativeGetJobId, jlong, e->job_id)
GET(nativeGetFileSize, jint, e->size)
GET(nativeGetEventTime, jlong, e->time)
GET(nativeGetRemoteType, jint, e->remote_type)
GET(nativeGetEventId, jlong, e->event_id)
GET(nativeGetEventIdMarkedAsRead, jlong, e->read_id)
GET(nativeIsNew, jint, e->is_new)
GET(nativeGetEventStatus, jint, e->ev_status)
GET(nativeGetDeletedEventId, jlong, e->deleted_id)
GET(nativeGetLastSeen, jlong, e->last_seen)

static jstring get_str(JNIEnv *env, jlong h, int remote) {
    pthread_mutex_lock(&mu);
    Ev *e = find_ev(h);
    const char *v = e ? (remote ? e->remote : e->text) : NULL;
    jstring r = v ? (*env)->NewStringUTF(env, v) : NULL;
    pthread_mutex_unlock(&mu);
    return r;
}

static jbyteArray get_bytes(JNIEnv *env, jlong h, int chunk) {
    jbyteArray r = NULL;
    pthread_mutex_lock(&mu);
    Ev *e = find_ev(h);
    if (e && (chunk ? e->has_chunk : e->has_preview)) {
        int n = chunk ? e->clen : e->plen;
        r = (*env)->NewByteArray(env, n);
        if (r && n) (*env)->SetByteArrayRegion(env, r, 0, n, (const jbyte *)(chunk ? e->chunk : e->preview));
    }
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jstring JNICALL EVH(nativeGetMessageText)(JNIEnv *env, jobject thiz, jlong h) { return get_str(env, h, 0); }
JNIEXPORT jstring JNICALL EVH(nativeGetRemoteId)(JNIEnv *env, jobject thiz, jlong h) { return get_str(env, h, 1); }
JNIEXPORT jbyteArray JNICALL EVH(nativeGetFilePreview)(JNIEnv *env, jobject thiz, jlong h) { return get_bytes(env, h, 0); }
JNIEXPORT jbyteArray JNICALL EVH(nativeGetFileChunk)(JNIEnv *env, jobject thiz, jlong h) { return get_bytes(env, h, 1); }

JNIEXPORT void JNICALL EVH(nativeDeallocate)(JNIEnv *env, jobject thiz, jlong h) {
    pthread_mutex_lock(&mu);
    drop_live(h);
    pthread_mutex_unlock(&mu);
}
