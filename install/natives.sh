#!/bin/bash
# Installs the product's JNI libraries (built by `make` in src/main/c into target/native/) where their classes load
# them, reading the homes from $PACS_HOME/etc/setenv.prp. Safe to run again.
set -euo pipefail
PACS_HOME=${PACS_HOME:-/home/medsrv}
REPO=${REPO:-$(cd "$(dirname "$0")/.." && pwd)}
PRP="$PACS_HOME/etc/setenv.prp"

# a home from setenv.prp (KEY=value, ${X} and $X of earlier keys expanded), else the CONVENTIONS default
home() {
  local v
  v=$(sed -n "s/^[[:space:]]*$1[[:space:]]*=[[:space:]]*//p" "$PRP" 2>/dev/null | tail -1 | sed 's/[[:space:]]*#.*$//; s/^"\(.*\)"$/\1/')
  echo "${v:-$2}"
}

LIBS=(libSyslogNative.so libDbNative.so libMD5Native.so libCoercion.so libDirHashNative.so libStoreState.so
      libRefCount.so libMetaNative.so libObjCacheNative.so jnicreatetaskfile.so RepositoryHandler.so libHerelodjni.so)
for lib in "${LIBS[@]}"; do
  if [ ! -f "$REPO/target/native/$lib" ]; then
    if [ -d "$REPO/target/classes/mellevex" ]; then
      make -s -C "$REPO/src/main/c" CP="$REPO/target/classes:$REPO/target/lib/*:$PACS_HOME/component/lib/*"
    else
      make -s -C "$REPO/src/main/c" CP="$PACS_HOME/component/classes:$PACS_HOME/component/lib/*"
    fi
    break
  fi
done

UTILS_HOME=$(home UTILS_HOME "$PACS_HOME/component/utils")
TASKD_HOME=$(home TASKD_HOME "$PACS_HOME/component/taskd")
REPOSITORYHANDLER_HOME=$(home REPOSITORYHANDLER_HOME "$PACS_HOME/component/repositoryhandler")
DCVIEWER_HOME=$(home DCVIEWER_HOME "$PACS_HOME/component/dcviewer")

put() { install -D -m 0755 "$REPO/target/native/$1" "$2/lib/$1"; }
for lib in libSyslogNative.so libDbNative.so libMD5Native.so libCoercion.so libDirHashNative.so libStoreState.so \
           libRefCount.so libMetaNative.so libObjCacheNative.so; do
  put "$lib" "$UTILS_HOME"
done
put jnicreatetaskfile.so "$TASKD_HOME"
put RepositoryHandler.so "$REPOSITORYHANDLER_HOME"
put libHerelodjni.so "$DCVIEWER_HOME"
echo "natives: libraries in $UTILS_HOME/lib, $TASKD_HOME/lib, $REPOSITORYHANDLER_HOME/lib, $DCVIEWER_HOME/lib"
