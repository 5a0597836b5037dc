/*
 * Stand-in for libsitetell, the native filter library that org.ixvetec.sitetell.BasUtil and
 * SiteTell load and that cannot be had. It holds only the natives the browser calls. The list of
 * allowed hosts is a text file, one host a line, at the path that SiteTell.logInit is given.
 * SiteTell.init keeps the filter server's addresses and port; this stand-in opens no connection.
 * Absolute paths are taken below $SITETELL_ROOT when it is set, the folder that stands for the
 * device's file system.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static char server_addr[2][256];
static int server_port;
static char list_file[4096];

/* Copies a Java string into buf after prefix. */
static const char *copy_string(JNIEnv *env, jstring str, const char *prefix, char *buf, size_t size)
{
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	snprintf(buf, size, "%s%s", prefix, chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
	return buf;
}

static const char *device_path(JNIEnv *env, jstring path, char *buf, size_t size)
{
	const char *root = getenv("SITETELL_ROOT");
	return copy_string(env, path, root ? root : "", buf, size);
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_BasUtil_sockInit(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_BasUtil_logStart(JNIEnv *env, jclass cls,
		jstring name, jint mode)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_BasUtil_fileIsThere(JNIEnv *env, jclass cls,
		jstring path)
{
	char buf[4096];
	struct stat st;
	return stat(device_path(env, path, buf, sizeof buf), &st) == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_BasUtil_fileMkDir(JNIEnv *env, jclass cls,
		jstring path)
{
	char buf[4096];
	char *p;
	device_path(env, path, buf, sizeof buf);
	for (p = buf + 1; ; p++) {
		if (*p == '/' || *p == '\0') {
			char c = *p;
			*p = '\0';
			if (mkdir(buf, 0755) < 0 && errno != EEXIST)
				return -1;
			*p = c;
			if (c == '\0' || p[1] == '\0')
				return 0;
		}
	}
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_SiteTell_init(JNIEnv *env, jclass cls,
		jstring addr1, jstring addr2, jint port)
{
	copy_string(env, addr1, "", server_addr[0], sizeof server_addr[0]);
	copy_string(env, addr2, "", server_addr[1], sizeof server_addr[1]);
	server_port = port;
	return 0;
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_SiteTell_logInit(JNIEnv *env, jclass cls,
		jstring file)
{
	char buf[4096];
	FILE *f = fopen(device_path(env, file, buf, sizeof buf), "a");
	list_file[0] = '\0';
	if (f == NULL)
		return -1;
	fclose(f);
	strcpy(list_file, buf);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_SiteTell_logCreateSchema(JNIEnv *env, jclass cls)
{
	FILE *f = list_file[0] ? fopen(list_file, "w") : NULL;
	if (f == NULL)
		return -1;
	fclose(f);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_SiteTell_logWlistInsertItem(JNIEnv *env,
		jclass cls, jstring host)
{
	char buf[1024];
	FILE *f = list_file[0] ? fopen(list_file, "a") : NULL;
	if (f == NULL)
		return -1;
	fprintf(f, "%s\n", copy_string(env, host, "", buf, sizeof buf));
	fclose(f);
	return 0;
}

/* 0 when the URL's host is on the list, 1 when it is not, -1 when no list is open. */
JNIEXPORT jint JNICALL Java_org_ixvetec_sitetell_SiteTell_queryUrl(JNIEnv *env, jclass cls,
		jstring url)
{
	char buf[4096], line[1024];
	char *host, *scheme;
	int level = 1;
	FILE *f = list_file[0] ? fopen(list_file, "r") : NULL;
	if (f == NULL)
		return -1;
	copy_string(env, url, "", buf, sizeof buf);
	scheme = strstr(buf, "://");
	host = scheme ? scheme + 3 : buf;
	host[strcspn(host, "/:")] = '\0';
	while (level && fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = '\0';
		if (strcmp(line, host) == 0)
			level = 0;
	}
	fclose(f);
	return level;
}
