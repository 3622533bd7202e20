/* Stand-in for the DRM library's native part (libmaoma_server.so), which no registry serves.
 * PlayerService only loads the library; the Java stand-ins in com.talsara.drm.xsync do the rest. */
