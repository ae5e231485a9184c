/*
 * searchsdcard: SearchPicutures.getAllPicture walks the folder tree under filePathString and calls
 * fileSearchInterface.fetchFile(path) for each file whose name ends with one of the kinds in
 * kind, which are separated by '=' (".jpg=.png=.bmp").
 */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static int endsWithKind(const char *name, const char *kinds)
{
	size_t nameLength = strlen(name);
	const char *kind = kinds;
	while (*kind != '\0') {
		const char *end = strchr(kind, '=');
		size_t kindLength = end != NULL ? (size_t) (end - kind) : strlen(kind);
		if (kindLength > 0 && kindLength <= nameLength
				&& strncmp(name + nameLength - kindLength, kind, kindLength) == 0) {
			return 1;
		}
		if (end == NULL) {
			break;
		}
		kind = end + 1;
	}
	return 0;
}

static void search(JNIEnv *env, const char *dirPath, const char *kinds, jobject callback,
		jmethodID fetchFile)
{
	DIR *dir = opendir(dirPath);
	struct dirent *entry;
	if (dir == NULL) {
		return;
	}
	while ((entry = readdir(dir)) != NULL && !(*env)->ExceptionCheck(env)) {
		char path[PATH_MAX];
		struct stat info;
		if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) {
			continue;
		}
		snprintf(path, sizeof(path), "%s%s%s", dirPath,
				dirPath[strlen(dirPath) - 1] == '/' ? "" : "/", entry->d_name);
		/* lstat: a link to a folder is not followed, so a loop of links cannot recurse forever */
		if (lstat(path, &info) != 0) {
			continue;
		}
		if (S_ISDIR(info.st_mode)) {
			search(env, path, kinds, callback, fetchFile);
		} else if (S_ISREG(info.st_mode) && endsWithKind(entry->d_name, kinds)) {
			jstring filePath = (*env)->NewStringUTF(env, path);
			(*env)->CallVoidMethod(env, callback, fetchFile, filePath);
			(*env)->DeleteLocalRef(env, filePath);
		}
	}
	closedir(dir);
}

JNIEXPORT void JNICALL Java_com_normedex_lu_model_SearchPicutures_getAllPicture(JNIEnv *env,
		jobject thiz, jstring filePathString, jstring kind, jobject fileSearchInterface)
{
	jclass callbackClass;
	jmethodID fetchFile;
	const char *dirPath;
	const char *kinds;
	callbackClass = (*env)->GetObjectClass(env, fileSearchInterface);
	fetchFile = (*env)->GetMethodID(env, callbackClass, "fetchFile", "(Ljava/lang/String;)V");
	if (fetchFile == NULL) {
		return;
	}
	dirPath = (*env)->GetStringUTFChars(env, filePathString, NULL);
	kinds = (*env)->GetStringUTFChars(env, kind, NULL);
	search(env, dirPath, kinds, fileSearchInterface, fetchFile);
	(*env)->ReleaseStringUTFChars(env, kind, kinds);
	(*env)->ReleaseStringUTFChars(env, filePathString, dirPath);
}
