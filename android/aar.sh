#!/usr/bin/env bash
# Build step for the Android kit (run by Maven in generate-sources, from the module folder).
# Maven puts no AAR on a class path: unpack each AAR that dependency:copy-dependencies left in
# target/aar (main) and target/aar-test (test), put its classes.jar into target/classes or
# target/test-classes, and link the kit's resources with the AARs' res/ through Debian's aapt
# against Debian's framework-res.apk. aapt writes R.java (the kit's and each AAR package's,
# which the AARs' code reads at run time) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
t=$PWD/target
main=$PWD/src/main
for kind in aar:classes aar-test:test-classes; do
	mkdir -p "$t/${kind#*:}"
	for d in "$t/${kind%:*}"/*/; do
		(cd "$d" && jar xf ./*.aar)
		if [ -f "$d/classes.jar" ]; then (cd "$t/${kind#*:}" && jar xf "$d/classes.jar"); fi
	done
done
# aapt 10 has no <id> tag (it reads <item type="id">), and core 1.9.0 declares android:lStar
# (API 31), which the API 29 framework-res lacks; nothing here uses it.
sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#; /<attr name="android:lStar"\/>/d' "$t"/aar/*/res/values/values.xml
args=() pkgs=()
for d in "$t"/aar/*/; do
	if [ -d "$d/res" ]; then
		args+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
mkdir -p "$t/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	-J "$t/generated-sources/aapt" -F "$t/resources.ap_"
