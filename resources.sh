#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that the
# dependency plugin copied, puts their classes beside the compiled ones, has Debian's aapt write
# R for the nine brands and for each library from src/main/res and the AARs' res/, and tells
# Robolectric where the manifest and the resource APK are.
# Usage: bash resources.sh <Maven's target directory>
set -eu
cd "$(dirname "$0")"
target=$1
res=(-S src/main/res)
packages=(com.jalvolin com.lanlevel com.norrimex com.obladex com.pririvio com.rennevia com.renralia com.weldelio)

unpack() { # <folder of AARs> <folder for their classes>
    local aar out
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        out=$target/aar/$(basename "$aar" .aar)
        rm -rf "$out"
        mkdir -p "$out" "$2"
        unzip -qo "$aar" -d "$out"
        if [ -f "$out/classes.jar" ]; then unzip -qo "$out/classes.jar" -d "$2" -x 'META-INF/*'; fi
        if [ -d "$out/res" ]; then res+=(-S "$out/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# aapt writes a Manifest class of its own; the brands' Manifest classes are in src/main/java.
find "$target/generated-sources/r" -name Manifest.java -delete

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.beldano
EOF
