#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, makes their resources readable by Debian's aapt (Android 10's), packs them with the
# app's into target/res.apk, compiles the R classes into target/classes and tells Robolectric
# where the apk and the manifest are.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/r" "$T/aar/x"
mkdir -p "$T/aar/x" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
pkgs=() res=()
for f in "$T"/aar/*.aar; do
  d=$T/aar/x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3?*
  find "$d/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id /<item type="id" /g' \
    -e 's#<dimen \([^>]*\)>\([^<]*%\)</dimen>#<item type="dimen" \1>\2</item>#' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
aapt p -fm --auto-add-overlay -J "$T/r" -F "$T/res.apk" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
find "$T/r" -name R.java -exec sed -i \
  's/\(int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\2;/' {} +
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/r" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/res.apk" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
