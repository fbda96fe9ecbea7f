#!/bin/bash
# Run by the pom at generate-sources, from the project root.
# Unpacks the AARs' classes onto the class path, runs aapt over the app's and the AARs' resources
# (R for the app and every library package, and the resources apk), and writes Robolectric's test config.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # aar file, output dir for its classes.jar and libs/*.jar
  local d="$PWD/$T/aar/$(basename "$1" .aar)" out="$PWD/$2" j
  mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
  done
}

res=(-S src/main/res)
if [ -d stubs/res ]; then res+=(-S stubs/res); fi
pkgs=()
for a in "$T"/aars/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/$(basename "$a" .aar)"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$T"/test-aars/*.aar; do
  if [ -f "$a" ]; then unpack "$a" "$T/test-classes"; fi
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx com.miralix.app | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.apk"

# aapt writes a Manifest class per package (the app declares a permission); the app keeps its own.
find "$T/generated-sources/r" -name Manifest.java -delete

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.miralix.app
PROPS
