/*
 * Stand-in for the native session engine that NativeInterface loads (pbr, jutl, cs, sc, dc); this
 * file is built into libpbr and holds every native method. It is not the real engine: it connects
 * to the host that the command line names (-h, -hp) by TCP, hands the client's touches and keys to
 * it as text lines, and draws a plain colour where the real engine would draw the remote screen.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define DEFAULT_PORT "491"
#define MAX_SESSIONS 16
#define LBUTTON_UP 2
#define AND_EC_SERVER_DISCONNECTED 15
#define SCREEN_COLOUR ((jint) 0xFF1E5AA0)
#define MARK_COLOUR ((jint) 0xFFFFC107)
#define MARK_HALF 4
#define ZOOM_HALF 60

struct session {
	int id;
	int fd;
	int stopping;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct session sessions[MAX_SESSIONS];
static int next_session = 1;
/* The connected session that touches and keys go to; -1 when there is none. */
static int current_fd = -1;

static struct session *find_session(int id)
{
	for (int i = 0; i < MAX_SESSIONS; i++)
		if (sessions[i].id == id)
			return &sessions[i];
	return NULL;
}

static int send_line(int fd, const char *format, ...)
{
	char line[4096];
	va_list args;
	va_start(args, format);
	int length = vsnprintf(line, sizeof line, format, args);
	va_end(args);
	if (length >= (int) sizeof line)
		length = sizeof line - 1;
	return send(fd, line, length, MSG_NOSIGNAL) == length ? 0 : -1;
}

static void send_to_current(const char *format, ...)
{
	char line[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	pthread_mutex_lock(&lock);
	if (current_fd >= 0)
		send_line(current_fd, "%s", line);
	pthread_mutex_unlock(&lock);
}

static int read_line(int fd, char *line, size_t size)
{
	size_t length = 0;
	char c;
	while (recv(fd, &c, 1, 0) == 1) {
		if (c == '\n') {
			line[length] = 0;
			return 0;
		}
		if (length + 1 < size)
			line[length++] = c;
	}
	return -1;
}

/* The value after option name in the command line, e.g. "-hp 3390" gives "3390". */
static void option(const char *args, const char *name, char *value, size_t size)
{
	char copy[4096], *save = NULL;
	snprintf(copy, sizeof copy, "%s", args);
	for (char *token = strtok_r(copy, " ", &save); token; token = strtok_r(NULL, " ", &save)) {
		if (strcmp(token, name) == 0) {
			char *next = strtok_r(NULL, " ", &save);
			if (next)
				snprintf(value, size, "%s", next);
			return;
		}
	}
}

static int connect_to(const char *host, const char *port)
{
	struct addrinfo hints = { .ai_family = AF_UNSPEC, .ai_socktype = SOCK_STREAM }, *found, *ai;
	if (host[0] == 0 || getaddrinfo(host, port, &hints, &found) != 0)
		return -1;
	int fd = -1;
	for (ai = found; ai; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		if (fd >= 0)
			close(fd);
		fd = -1;
	}
	freeaddrinfo(found);
	return fd;
}

/* A Java exception from a callback is printed and cleared, so that the engine can go on. */
static void clear_exception(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static jobject call_object(JNIEnv *env, jclass ni, const char *name, const char *signature, ...)
{
	va_list args;
	va_start(args, signature);
	jobject result = (*env)->CallStaticObjectMethodV(env, ni, (*env)->GetStaticMethodID(env, ni, name, signature), args);
	va_end(args);
	clear_exception(env);
	return result;
}

static void call_void(JNIEnv *env, jclass ni, const char *name, const char *signature, ...)
{
	va_list args;
	va_start(args, signature);
	(*env)->CallStaticVoidMethodV(env, ni, (*env)->GetStaticMethodID(env, ni, name, signature), args);
	va_end(args);
	clear_exception(env);
}

static jint bitmap_int(JNIEnv *env, jobject bitmap, const char *name)
{
	jclass type = (*env)->GetObjectClass(env, bitmap);
	return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, name, "()I"));
}

static int same_file_content(const char *path, const char *content)
{
	char stored[4096] = "";
	FILE *file = fopen(path, "r");
	if (!file)
		return 0;
	size_t length = fread(stored, 1, sizeof stored - 1, file);
	fclose(file);
	stored[length] = 0;
	return strcmp(stored, content) == 0;
}

/*
 * The host presented "name payload". A copy installed earlier in the SSL folder is trusted; any
 * other is saved beside that folder and the user is asked. Returns whether to go on.
 */
static int accept_certificate(JNIEnv *env, jclass ni, const char *host, char *certificate)
{
	char *payload = strchr(certificate, ' ');
	if (!payload)
		return 0;
	*payload++ = 0;

	jstring jfolder = call_object(env, ni, "getSSLFilePathFromNative", "()Ljava/lang/String;");
	const char *folder = (*env)->GetStringUTFChars(env, jfolder, NULL);
	char installed[4096], offered[4096];
	snprintf(installed, sizeof installed, "%s/%s.crt", folder, certificate);
	snprintf(offered, sizeof offered, "%s", folder);
	(*env)->ReleaseStringUTFChars(env, jfolder, folder);
	if (same_file_content(installed, payload))
		return 1;

	char *slash = strrchr(offered, '/');
	if (slash)
		*slash = 0;
	snprintf(offered + strlen(offered), sizeof offered - strlen(offered), "/%s.crt", certificate);
	FILE *file = fopen(offered, "w");
	if (!file)
		return 0;
	fputs(payload, file);
	fclose(file);

	jboolean go = (*env)->CallStaticBooleanMethod(env, ni,
			(*env)->GetStaticMethodID(env, ni, "showSSLDlgFromNative", "(ZZZLjava/lang/String;)Z"),
			JNI_FALSE, JNI_TRUE, strcmp(certificate, host) == 0 ? JNI_TRUE : JNI_FALSE,
			(*env)->NewStringUTF(env, offered));
	clear_exception(env);
	return go == JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_evmeren_fhiweb_NativeInterface_createSessionInstantiatorAND(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	int id = next_session++;
	pthread_mutex_unlock(&lock);
	return id;
}

/* Runs on the connection thread for the whole session. */
JNIEXPORT jint JNICALL Java_com_evmeren_fhiweb_NativeInterface_startSCAND(JNIEnv *env, jobject self, jstring jargs, jint id)
{
	jclass ni = (*env)->GetObjectClass(env, self);
	const char *args = (*env)->GetStringUTFChars(env, jargs, NULL);
	char host[256] = "", port[16] = DEFAULT_PORT, line[4096];
	option(args, "-h", host, sizeof host);
	option(args, "-hp", port, sizeof port);

	int fd = connect_to(host, port);
	if (fd < 0) {
		jobject message = call_object(env, ni, "getErrorStringFromNative", "(I)Ljava/lang/String;", AND_EC_SERVER_DISCONNECTED);
		(*env)->CallStaticIntMethod(env, ni,
				(*env)->GetStaticMethodID(env, ni, "messageBoxFromNative", "(Ljava/lang/String;Ljava/lang/String;I)I"),
				(*env)->NewStringUTF(env, "Connection Failed"), message, 0);
		clear_exception(env);
		(*env)->ReleaseStringUTFChars(env, jargs, args);
		return -1;
	}

	jstring jip = call_object(env, ni, "getIPAddressFromNative", "()Ljava/lang/String;");
	const char *ip = jip ? (*env)->GetStringUTFChars(env, jip, NULL) : NULL;
	send_line(fd, "client %s\n", ip ? ip : "");
	send_line(fd, "args %s\n", args);
	if (ip)
		(*env)->ReleaseStringUTFChars(env, jip, ip);
	(*env)->ReleaseStringUTFChars(env, jargs, args);

	struct session *session = NULL;
	pthread_mutex_lock(&lock);
	session = find_session(0);
	if (session) {
		session->id = id;
		session->fd = fd;
		session->stopping = 0;
	}
	pthread_mutex_unlock(&lock);

	int go = session && read_line(fd, line, sizeof line) == 0;
	if (go && strncmp(line, "CERT ", 5) == 0)
		go = accept_certificate(env, ni, host, line + 5);

	if (go) {
		pthread_mutex_lock(&lock);
		current_fd = fd;
		pthread_mutex_unlock(&lock);
		call_void(env, ni, "clearBitmapFromNative", "()V");
		call_void(env, ni, "processDataAvailableFromNative", "(III)V", id, 0, 0);

		char buffer[4096];
		ssize_t received;
		while ((received = recv(fd, buffer, sizeof buffer, 0)) > 0)
			call_void(env, ni, "processDataAvailableFromNative", "(III)V", id, 0, (jint) received);
	}

	pthread_mutex_lock(&lock);
	int stopping = session ? session->stopping : 1;
	if (session)
		session->id = 0;
	if (current_fd == fd)
		current_fd = -1;
	close(fd);
	pthread_mutex_unlock(&lock);

	if (go && !stopping) {
		call_void(env, ni, "processConnectionEndedFromNative", "(III)V", id, 0, 0);
		call_void(env, ni, "channelProcessorQuitFromNative", "(I)V", id);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_evmeren_fhiweb_NativeInterface_stopSCAND(JNIEnv *env, jobject self, jint id)
{
	pthread_mutex_lock(&lock);
	struct session *session = find_session(id);
	if (session) {
		session->stopping = 1;
		shutdown(session->fd, SHUT_RDWR);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_evmeren_fhiweb_NativeInterface_sendExtendedKeyEventAND(JNIEnv *env, jclass ni, jint keycode, jint metastate, jint down)
{
	send_to_current("xkey %d %d %d\n", keycode, metastate, down);
}

JNIEXPORT void JNICALL Java_com_evmeren_fhiweb_NativeInterface_sendKeyEventAND(JNIEnv *env, jclass ni, jint keycode, jint key,
		jint flags, jint metastate, jint unicode, jstring jtext)
{
	const char *text = (*env)->GetStringUTFChars(env, jtext, NULL);
	send_to_current("key %d %d %d %d %d %s\n", keycode, key, flags, metastate, unicode, text);
	(*env)->ReleaseStringUTFChars(env, jtext, text);
}

/* Runs on the main thread. A left button up is marked in the screen and zoomed to. */
JNIEXPORT void JNICALL Java_com_evmeren_fhiweb_NativeInterface_sendTouchEventAND(JNIEnv *env, jclass ni, jint code, jint x, jint y)
{
	pthread_mutex_lock(&lock);
	int connected = current_fd >= 0;
	pthread_mutex_unlock(&lock);
	send_to_current("touch %d %d %d\n", code, x, y);

	jobject bitmap = connected && code == LBUTTON_UP
			? call_object(env, ni, "getDrawingBitmapFromNative", "()Landroid/graphics/Bitmap;") : NULL;
	if (!bitmap)
		return;
	jint width = bitmap_int(env, bitmap, "getWidth"), height = bitmap_int(env, bitmap, "getHeight");
	jint left = x - MARK_HALF < 0 ? 0 : x - MARK_HALF, top = y - MARK_HALF < 0 ? 0 : y - MARK_HALF;
	jint right = x + MARK_HALF >= width ? width - 1 : x + MARK_HALF, bottom = y + MARK_HALF >= height ? height - 1 : y + MARK_HALF;
	if (left > right || top > bottom)
		return;

	jint columns = right - left + 1, rows = bottom - top + 1;
	jintArray pixels = (*env)->NewIntArray(env, columns * rows);
	jint *filled = (*env)->GetIntArrayElements(env, pixels, NULL);
	for (int i = 0; i < columns * rows; i++)
		filled[i] = MARK_COLOUR;
	(*env)->ReleaseIntArrayElements(env, pixels, filled, 0);
	jclass type = (*env)->GetObjectClass(env, bitmap);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, type, "setPixels", "([IIIIIII)V"),
			pixels, 0, columns, left, top, columns, rows);
	clear_exception(env);

	call_void(env, ni, "invalidateRectFromNative", "(IIII)V", left, top, right, bottom);
	call_void(env, ni, "zoomRectFromNative", "(IIII)V", x - ZOOM_HALF, y - ZOOM_HALF, x + ZOOM_HALF, y + ZOOM_HALF);
}

/* Runs on the main thread: the host sent something, so the screen is drawn again. */
JNIEXPORT void JNICALL Java_com_evmeren_fhiweb_NativeInterface_processDataAvailableAND(JNIEnv *env, jclass ni, jint processor, jint channel, jint size)
{
	jobject bitmap = call_object(env, ni, "getDrawingBitmapFromNative", "()Landroid/graphics/Bitmap;");
	if (!bitmap)
		return;
	jclass type = (*env)->GetObjectClass(env, bitmap);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, type, "eraseColor", "(I)V"), SCREEN_COLOUR);
	clear_exception(env);
	call_void(env, ni, "invalidateRectFromNative", "(IIII)V", 0, 0, bitmap_int(env, bitmap, "getWidth"), bitmap_int(env, bitmap, "getHeight"));
}

/* The stand-in keeps no channel state, so closed channels, ended connections and quits need no work. */
JNIEXPORT void JNICALL Java_com_evmeren_fhiweb_NativeInterface_processChannelClosedAND(JNIEnv *env, jclass ni, jint processor, jint channel, jint parent)
{
}

JNIEXPORT void JNICALL Java_com_evmeren_fhiweb_NativeInterface_processConnectionEndedAND(JNIEnv *env, jclass ni, jint processor, jint connection, jint signal)
{
}

JNIEXPORT void JNICALL Java_com_evmeren_fhiweb_NativeInterface_channelProcessorQuitAND(JNIEnv *env, jclass ni, jint processor)
{
}
