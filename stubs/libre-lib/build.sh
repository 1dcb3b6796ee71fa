#!/bin/sh
# Stand-in for the app's native SIP stack: builds liblibre-lib.so (System.loadLibrary("libre-lib"))
# from libre_stub.c with the host gcc (x86_64 or arm64). Usage: ./build.sh [output-dir]
set -e
cd "$(dirname "$0")"
if [ -z "$JAVA_HOME" ]; then
  if command -v javac >/dev/null 2>&1; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  else
    JAVA_HOME=$(ls -d /usr/lib/jvm/java-17-openjdk-* | head -n 1)
  fi
fi
OUT=${1:-.}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o "$OUT/liblibre-lib.so" libre_stub.c -lpthread
