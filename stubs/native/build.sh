#!/bin/sh
# Builds the OriSystem stand-in (stubs/native/OriSystem.c) with gcc into lib/public/, the folder
# ONativeFunctions loads it from (relative to the repository root, where the programs run).
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
case $(uname -s) in
	Darwin) os=darwin; lib=libOriSystem.dylib ;;
	*) os=linux; lib=libOriSystem.so ;;
esac
mkdir -p "$root/lib/public"
gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$jh/include" -I"$jh/include/$os" \
	-o "$root/lib/public/$lib" "$root/stubs/native/OriSystem.c"
