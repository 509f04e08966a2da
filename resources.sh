#!/bin/bash
# Resource step (run by Maven at generate-sources): unpacks the AARs that Maven copied to target/aar,
# makes R and target/resources.apk with aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
S=() P=()
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
mkdir -p "$t/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${P[*]}")" -M src/main/AndroidManifest.xml \
  -S src/main/res "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.apk"
javac -nowarn -d "$t/classes" $(find "$t/r" -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=ir.dorvario.sandoghche\n' \
  "$t/resources.apk" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
