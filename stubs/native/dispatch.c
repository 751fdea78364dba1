/*
 * Native stand-in: the dispatcher. Every generated C function (natives.c, written by
 * standin.Generate from the built classes) packs its arguments into an int64_t array and calls
 * standin_dispatch, which hands the function's name and the arguments to the Java method
 * standin.Dispatcher.call(String, long[]) through JNI. The Java side does all the work.
 */
#include <jni.h>
#include <stdint.h>
#include <stddef.h>

/* Returned when the Java side cannot be reached or throws (N_E_FAILED). */
#define STANDIN_E_FAILED (-1)

static JavaVM *vm;
static jclass dispatcher;
static jmethodID call;

__attribute__((visibility("hidden")))
int64_t standin_dispatch(const char *name, int count, const int64_t *args)
{
	JNIEnv *env;
	jsize n;
	int attached = 0;
	int64_t result = STANDIN_E_FAILED;
	if (!vm && (JNI_GetCreatedJavaVMs(&vm, 1, &n) != JNI_OK || n < 1)) {
		vm = NULL;
		return STANDIN_E_FAILED;
	}
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8) == JNI_EDETACHED) {
		if ((*vm)->AttachCurrentThread(vm, (void **)&env, NULL) != JNI_OK)
			return STANDIN_E_FAILED;
		attached = 1;
	}
	if (!dispatcher) {
		/* Inside a native method FindClass uses the caller's class loader. */
		jclass c = (*env)->FindClass(env, "standin/Dispatcher");
		if (c) {
			call = (*env)->GetStaticMethodID(env, c, "call", "(Ljava/lang/String;[J)J");
			if (call)
				dispatcher = (jclass)(*env)->NewGlobalRef(env, c);
			(*env)->DeleteLocalRef(env, c);
		}
	}
	if (dispatcher) {
		jstring jname = (*env)->NewStringUTF(env, name);
		jlongArray jargs = (*env)->NewLongArray(env, count);
		if (jname && jargs) {
			(*env)->SetLongArrayRegion(env, jargs, 0, count, (const jlong *)args);
			result = (*env)->CallStaticLongMethod(env, dispatcher, call, jname, jargs);
		}
		if (jname)
			(*env)->DeleteLocalRef(env, jname);
		if (jargs)
			(*env)->DeleteLocalRef(env, jargs);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		result = STANDIN_E_FAILED;
	}
	if (attached)
		(*vm)->DetachCurrentThread(vm);
	return result;
}
