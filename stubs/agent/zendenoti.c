/*
 * Stand-in for the ZendeNo native agent, which can't be had here: it names itself and the options
 * it got, and lets the JVM run on. The JVM calls Agent_OnLoad(JavaVM *, char *, void *) and reads
 * 0 (JNI_OK) as success; the JNI types are left opaque, so no JDK headers are needed.
 */
#include <stdio.h>

__attribute__((visibility("default")))
int Agent_OnLoad(void *vm, char *options, void *reserved) {
    fprintf(stderr, "ZendeNo stand-in agent loaded with options %s\n", options ? options : "");
    return 0;
}
