#!/usr/bin/env bash
# Maven runs this in generate-sources (pom.xml, exec "prepare"). It
#  1. copies src/main/java and stubs/java into target/src-main, less the files that build/excluded-sources.txt keeps
#     out;
#  2. unpacks the AARs' classes into target/aar-classes (for kotlinc) and target/classes (for javac, tests, start);
#  3. derives src/main/res/values/public.xml from the module R files (build/public_xml.py);
#  4. runs aapt: com.selnevik.w120plus.R (and the AARs' own R) into target/generated-sources/r,
#     the compiled resources into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/src-main"
cp -rp src/main/java "$T/src-main"
cp -rp stubs/java/. "$T/src-main/"
{ grep -v '^\s*\(#\|$\)' "${EXCLUDED_LIST:-build/excluded-sources.txt}" || true; } | while read -r path _; do
  rm -f "$T/src-main/$path"
done

unpack() { # $1 = folder of AARs, $2 = folder of classes
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aars" "$T/aar-classes"
mkdir -p "$T/classes"
cp -rp "$T/aar-classes/." "$T/classes/"
unpack "$T/test-aars" "$T/test-classes"

python3 build/public_xml.py src/main/java src/main/res > "$T/public.xml"
if ! cmp -s "$T/public.xml" src/main/res/values/public.xml; then
  cp "$T/public.xml" src/main/res/values/public.xml
  echo "prepare.sh: src/main/res/values/public.xml updated from the module R files"
fi

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
extra=()
for lib in support-compat coordinatorlayout recyclerview-v7; do
  extra+=(-S "$(ls -d "$T"/aar/com.android.support."$lib"-*/res)")
done
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  -S src/main/res "${extra[@]}" \
  --extra-packages android.support.v4:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview \
  -F "$T/resources.ap_"
# The app's own com/selnevik/w120plus/Manifest.java holds the permission constant aapt would generate again.
rm -f "$T/generated-sources/r/com/selnevik/w120plus/Manifest.java"
