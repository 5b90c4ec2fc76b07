#!/usr/bin/env bash
# Called by the pom: unpacks the AARs, then aapt makes R (the app's and each library's) and the
# resource APK, and Robolectric is told where the manifest and that APK are.
# Usage: build-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r"
res=()
pkgs=()
for a in "$target"/aars/*.aar; do
  d="$target/aar/$(basename "$a" .aar)"
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" -S src/main/res "${res[@]}" \
  -A src/main/assets -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=norsatra.com.norsatra\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
