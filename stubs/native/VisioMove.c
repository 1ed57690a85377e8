/*
 * Stand-in for the VisioMove engine's native library (libVisioMove.so). The engine stand-in in
 * stubs/com/renlevex/libVisioMove is plain Java, so this library holds no engine: it only lets the
 * app's System.loadLibrary("VisioMove") succeed. Build: gcc -shared -fPIC -o libVisioMove.so VisioMove.c
 */
int JNI_OnLoad(void *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
