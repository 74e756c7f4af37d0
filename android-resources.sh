#!/usr/bin/env bash
# Build step: puts the classes of each AAR dependency on the class path, has
# Debian's aapt make R for the app and for each library package and the resource
# package, and writes the test_config.properties that points Robolectric at them.
set -e
root=$(cd "$(dirname "$0")" && pwd)
cd "$1"
rm -rf aar generated-sources/r test-aar-classes
mkdir -p aar classes generated-sources/r test-aar-classes/com/android/tools
res=() pkgs=()
for a in aars/*.aar test-aars/*.aar; do
  [ -f "$a" ] || continue
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=classes; case "$a" in test-aars/*) out=test-aar-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$out" -x 'META-INF/*'
  done
  if [ "$out" = classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
cat > test-aar-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.fenrelia.koocan
PROPS
