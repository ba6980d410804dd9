#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies
# has copied the AAR files to target/aar (main) and target/aar-test (test-only).
#  1. extracts each AAR to target/aars/<file>/ (classes.jar, libs/*.jar, res/, AndroidManifest.xml)
#  2. explodes their classes into target/classes (main AARs) / target/test-classes (test AARs),
#     so they are on javac's and surefire's class paths
#  3. runs aapt: R.java for the app package and every AAR package (--extra-packages) into
#     target/generated-sources/r, plus the resource apk target/resources.ap_ for Robolectric
# Usage: android-prepare.sh <basedir> <buildDir>
set -euo pipefail
BASE=$1; OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in "$AAPT" unzip; do
  command -v "$t" >/dev/null || { echo "$t not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

explode() { # $1 = dir with .aar files, $2 = class output dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$OUT/aars/$(basename "$aar" .aar)"
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      # exit code 11 = some of the listed entries do not exist in this AAR: fine
      unzip -qq -o "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || [ $? -eq 11 ]
      # aapt v1 does not know aapt2's <id name="x"/> shorthand
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      fi
      # framework-res.apk is API 29: android:lStar (API 31, used by androidx.core >= 1.7) is unknown
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
      fi
      touch "$d/.done"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then
        unzip -qq -o "$j" -d "$2"
      fi
    done
  done
  rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2/META-INF/MANIFEST.MF"
}
explode "$OUT/aar" "$OUT/classes"
explode "$OUT/aar-test" "$OUT/test-classes"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
res_args=(-S "$BASE/src/main/res")   # the first -S wins over later (library) ones
pkgs=()
for aar in "$OUT"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$OUT/aars/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

GEN="$OUT/generated-sources/r"; TMP="$OUT/r-tmp"
rm -rf "$TMP"; mkdir -p "$TMP"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$TMP" \
  -F "$OUT/resources.ap_"
# restore R.styleable.X_android_lStar (deleted above) as an alias of X_lStar so androidx.core's code links
find "$TMP" -name R.java -exec sed -i -E 's#^(\s*public static (final )?int )([A-Za-z_]+)_lStar ?= ?([0-9]+);#&\n\1\3_android_lStar=\4;#' {} +
# replace the R sources only when they changed, so javac's stale check can skip recompiling
if ! diff -rq "$TMP" "$GEN" >/dev/null 2>&1; then rm -rf "$GEN"; mkdir -p "$(dirname "$GEN")"; mv "$TMP" "$GEN"; else rm -rf "$TMP"; fi
echo "aapt: R for $APP_PKG + ${#pkgs[@]} library packages; resource apk $OUT/resources.ap_"
