#!/usr/bin/env bash
# Joins the unpacked AARs to the build and makes R and the resources apk with Debian's aapt.
# $1: the Maven target folder; $2: framework-res.apk (Debian's package android-framework-res).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Each AAR is unpacked into a folder of its own.
for kind in aars test-aars; do
  rm -rf "${target:?}/$kind" && mkdir -p "$target/$kind"
  for file in "$target/${kind%s}-files"/*.aar; do
    [ -f "$file" ] && unzip -qo "$file" -d "$target/$kind/$(basename "$file" .aar)"
  done
done

# Each AAR's classes (and bundled jars) go into the classes folder, which is on every class path.
join_classes() {
  [ -d "$1" ] || return 0
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; fi
    done
  done
  return 0
}
join_classes "$target/aars" "$target/classes"
join_classes "$target/test-aars" "$target/test-classes"

res_args=() packages=()
for aar in "$target"/aars/*/; do
  if [ -d "$aar/res" ]; then
    # androidx.core from 1.6 declares android:lStar, which the API 29 framework cannot link.
    { grep -rl 'android:lStar' "$aar/res" || true; } | xargs -r sed -i '/android:lStar/d'
    # This aapt knows ids only as <item type="id">.
    find "$aar/res" -path "*/values*" -name "*.xml" -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' {} +
    res_args+=(-S "$aar/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Where Robolectric finds the app's manifest and resources.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calsano.applock
PROPS
