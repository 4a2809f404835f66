#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#   $1 = project basedir, $2 = target dir, $3 = app package, $4 = framework-res.apk
# 1. aapt (v1) compiles src/main/res + the peer-SDK stand-in's stubs/res + the res/ of every unpacked AAR into target/resources.ap_
#    and writes R.java for the app package and for every AAR package (--extra-packages).
# 2. extracts classes.jar (and libs/*.jar) of every AAR into target/classes (test AARs -> target/test-classes).
set -euo pipefail
BASE=$1; TARGET=$2; PKG=$3; FRAMEWORK=$4
AAR_DIR=$TARGET/aar; AAR_TEST_DIR=$TARGET/aar-test
GEN=$TARGET/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# unzip each copied .aar into a folder of the same name (once per .aar version/timestamp)
unpack_aars() { # $1 = folder with *.aar
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  done
}
unpack_aars "$AAR_DIR"; unpack_aars "$AAR_TEST_DIR"

res_args=(-S "$BASE/src/main/res" -S "$BASE/stubs/res")
extra=(io.lum.sdk)
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra+=("$p")
  fi
done
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN"
extra_csv=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra_csv" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
cp "$BASE/src/main/AndroidManifest.xml" "$TARGET/AndroidManifest.xml"

extract() { # $1 = aar dir root, $2 = dest classes dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qqo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]  # 11: nothing matched -x
    done
  done
}
extract "$AAR_DIR" "$TARGET/classes"
if [ -d "$AAR_TEST_DIR" ]; then extract "$AAR_TEST_DIR" "$TARGET/test-classes"; fi
