#!/usr/bin/env bash
# Android pre-build step for a plain-Maven (no Gradle, no SDK) build.
# Runs in generate-sources, after maven-dependency-plugin:copy-dependencies has copied every
# AAR (compile scope -> target/aar/main/<groupId>.<artifactId>.aar, test scope -> target/aar/test/).
# (dependency:unpack-dependencies cannot be used: plexus-archiver has no 'aar' unarchiver.)
#
#  0. unpacks each .aar into a folder of the same name without .aar;
#  1. extracts every AAR's classes.jar (and libs/*.jar) into target/aar-classes/main
#     (compile-scope AARs) or target/aar-classes/test (test-only AARs); the pom puts these
#     folders on the class paths (kotlinc -classpath, then copied into target/classes;
#     surefire additionalClasspathElements for the test ones);
#  2. runs Debian's aapt (Android 10) over src/main/res + every AAR's res/ to produce
#     - R.java for the app package and for every AAR package (--extra-packages),
#     - target/resources.ap_ : the binary resource apk Robolectric loads;
#  3. writes com/android/tools/test_config.properties (Robolectric's "build system API")
#     into target/test-classes.
#
#  4. writes target/kotlinc-sources.txt, the sources kotlinc compiles.
#
# usage: android-res.sh <basedir> <build-dir> <app-package> <framework-res.apk> [<res-dir>]
set -euo pipefail

BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
FRAMEWORK_RES=$4
APP_RES=${5:-$BASEDIR/src/main/res}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_ASSETS=$BASEDIR/src/main/assets
AAR_MAIN=$TARGET/aar/main
AAR_TEST=$TARGET/aar/test
R_OUT=$TARGET/generated-sources/r
APK_OUT=$TARGET/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- 0. unpack the AARs -------------------------------------------------------------------
unpack_aars() { # <dir>
  local dir=$1 aar out
  [ -d "$dir" ] || return 0
  for aar in "$dir"/*.aar; do
    [ -f "$aar" ] || continue
    out=${aar%.aar}
    rm -rf "$out"; mkdir -p "$out"
    (cd "$out" && jar xf "$aar")
  done
}
unpack_aars "$AAR_MAIN"
unpack_aars "$AAR_TEST"

# ---- 1. AAR classes onto the class path -------------------------------------------------
extract_classes() { # <aar-root> <dest>
  local root=$1 dest=$2 jar
  mkdir -p "$dest"
  [ -d "$root" ] || return 0
  for jar in "$root"/*/classes.jar "$root"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$dest" && jar xf "$jar")
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
rm -rf "$TARGET/aar-classes"
extract_classes "$AAR_MAIN" "$TARGET/aar-classes/main"
extract_classes "$AAR_TEST" "$TARGET/aar-classes/test"

# ---- 2. aapt: R.java for app + library packages, and the resource apk ---------------------
res_args=(-S "$APP_RES")
pkgs=()
for d in "$AAR_MAIN"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

rm -rf "$R_OUT"
mkdir -p "$R_OUT"
# app res first: with several -S the left-most wins; AAR res dirs are overlays
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_OUT" --extra-packages "$extra" \
  -F "$APK_OUT"

# ---- 3. Robolectric build-system API --------------------------------------------------------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK_OUT
android_custom_package=$APP_PACKAGE
EOF
echo "android-res: $(find "$R_OUT" -name R.java | wc -l) R.java files, apk $(stat -c %s "$APK_OUT") bytes, extra packages: $extra"

# ---- 4. kotlinc's sources: src/main/java less the files listed in tools/not-in-build.txt, and stubs/
SRC=$BASEDIR/src/main/java
{ find "$SRC" -name '*.kt' -o -name '*.java' | sort | grep -vxFf <(sed "s#^#$SRC/#" "$BASEDIR/tools/not-in-build.txt" 2>/dev/null; echo /nonexistent)
  echo "$BASEDIR/stubs"; } > "$TARGET/kotlinc-sources.txt"
