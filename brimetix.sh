#!/usr/bin/env bash
# Starts BrimeTix after the build (mvn package): ./brimetix.sh [-c|-s|-T|-g ...|-h] [-w dir] [-t dir] [-d n]
# MAIN=<class> starts another class with a main, e.g. MAIN=brimetix.client.BrimeTixClient.
# CLASSPATH=<entries> adds entries after its own (e.g. the folder that holds an area's map for the applet).
here=$(cd "$(dirname "$0")" && pwd)
j=/usr/share/java
exec java --add-exports java.desktop/sun.awt=ALL-UNNAMED --add-exports java.desktop/sun.awt.X11=ALL-UNNAMED \
  -cp "$here/target/classes:$j/j3dcore.jar:$j/j3dutils.jar:$j/vecmath.jar${CLASSPATH:+:$CLASSPATH}" "${MAIN:-brimetix.common.BrimeTix}" "$@"
