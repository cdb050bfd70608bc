#!/usr/bin/env bash
# Called by the build (maven-antrun-plugin): unpacks each AAR that Maven copied into target/aars
# (repository layout), puts its classes into target/classes, and runs aapt over the app's and the
# libraries' resources to make R (target/r) and the resource package Robolectric loads.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for f in $(cd "$T/aars" && find . -name '*.aar' | sort); do
    d=$(dirname "$(dirname "$f")")               # ./group/path/artifact
    name=$(echo "${d#./}" | sed 's|/\([^/]*\)$|.\1|; s|/|.|g')
    out="$T/aar/$name"
    [ -d "$out" ] || unzip -qo "$T/aars/$f" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$T/classes"
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    [ -d "$out/res" ] && res+=(-S "$out/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$T/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
