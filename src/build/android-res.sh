#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# has copied every AAR (compile and test scope) to target/aar/<groupId>.<artifactId>.aar
#  1. AAR classes.jar (+ libs/*.jar) -> target/classes (so javac, kotlinc and surefire see them)
#  2. aapt 1: app res + all AAR res -> target/generated-sources/r/**/R.java + target/resources.ap_
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
cd "$(dirname "$0")/../.."                        # project basedir
T=$PWD/target
APP_PACKAGE=ru.alloincognito.phone                # package of the app's R (manifest package)
EXTRA_R_PACKAGES=softphone   # more R copies the code imports
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() {                                       # extract ZIP DIR (unzip, or the JDK's jar)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi
}

# 0. unpack each AAR into target/aar/<groupId>.<artifactId>/
for aar in "$T"/aar/*.aar; do
  rm -rf "${aar%.aar}" && extract "$aar" "${aar%.aar}"
done
# AAR values are written for aapt2; make them acceptable to aapt 1:
#  <id name="x"/>                    -> <item type="id" name="x"/>
#  <attr format="f" name="android:x"/> inside a styleable -> <attr name="android:x"/> (aapt 1: "already defined")
find "$T"/aar/*/res -path '*/values*/*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
#  forward references "@id/x" in layouts (aapt 1: "No resource found") -> "@+id/x"
find "$T"/aar/*/res -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +

# 1. classes
mkdir -p "$T/classes"
for jar in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do   # (unmatched globs stay literal: -f skips them)
  [ -f "$jar" ] && extract "$jar" "$T/classes"
done

# 2. resources: every AAR with a res/ dir becomes an overlay; the manifest package of every AAR
#    whose R.txt is not empty gets a full copy of the R class (aapt's --extra-packages)
res_args=() ; pkgs=$EXTRA_R_PACKAGES
for aar in "$T"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  [ -f "$dir/R.txt" ] && [ ! -s "$dir/R.txt" ] && continue      # empty R.txt: its code uses no R
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
assets_args=() ; [ -d src/main/assets ] && assets_args=(-A src/main/assets)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# 3. Kotlin sources: every .kt under src/main/java that the pom's compiler excludes do not name
K=$T/kotlin-sources ; rm -rf "$K" && mkdir -p "$K"
excluded=$(sed -n 's|.*<exclude>\(.*\.kt\)</exclude>.*|\1|p' pom.xml)
(cd src/main/java && find . -name '*.kt' | sed 's|^\./||') | while read -r f; do
  grep -qxF "$f" <<<"$excluded" && continue
  mkdir -p "$K/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$K/$f"
done

# 4. Robolectric's build-system config (keys read by Robolectric 4.18.1's DefaultManifestFactory)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
