/*
 * Stand-in for the session engine's libraries jutl, cs, sc and dc: NativeInterface loads them,
 * but the stand-in keeps all its native methods in libpbr (engine.c), so these hold nothing.
 */
