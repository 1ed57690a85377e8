/*
 * Stand-in for the native libraries that the app loads: libVisioMove.so (the VisioMove map engine)
 * and libiconv.so (which the ZBar scanner needs). The engine and scanner stand-ins in stubs/ are plain
 * Java, so this library holds no code: it only lets the app's System.loadLibrary calls succeed. The
 * build compiles it once under each name into target/native (gcc -shared -fPIC).
 */
int JNI_OnLoad(void *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
