#!/usr/bin/env bash
# Native stand-in: the build. Generates one C function per native name of the built classes,
# compiles them with the dispatcher into one library and links it under every library name the
# SDK and the sample load.
# Usage: build.sh CLASSPATH CLASSES_DIR OUT_DIR [JAVA_HOME]
set -euo pipefail
cp=$1 classes=$2 out=$3
jh=${4:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
"$jh/bin/java" -cp "$cp" standin.Generate "$classes" "$out/natives.c.new"
# Recompile only when the functions or the dispatcher changed.
if ! cmp -s "$out/natives.c.new" "$out/natives.c" || [ "$here/dispatch.c" -nt "$out/libstandin.so" ] || [ ! -e "$out/libstandin.so" ]; then
	mv "$out/natives.c.new" "$out/natives.c"
	gcc -shared -fPIC -O1 -fvisibility=hidden -I"$jh/include" -I"$jh/include/linux" \
		-o "$out/libstandin.so" "$here/dispatch.c" "$out/natives.c"
else
	rm "$out/natives.c.new"
fi
for name in NCore NBiometrics NMedia NMediaProc NDevices NBiometricClient NLicensing NBiometricTools NCluster NClusterJni; do
	ln -sf libstandin.so "$out/lib$name.so"
done
