#!/usr/bin/env bash
# Does the Android build's part that Maven can't: puts each AAR's classes on the class path and
# links the app's and the libraries' resources with Debian's aapt (v1), which also writes the
# libraries' R classes and the resource package that Robolectric runs the app from.
# Usage (from pom.xml): bash build/android.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
target=target
rm -rf "$target/aar-x" "$target/libres" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes/com/android/tools" "$target/libres" "$target/generated-sources/r"
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's own AARs belong to the tests alone.
  case $name in monitor-*|espresso-idling-resource-*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  # uCrop's and the support library's resources clash with androidx: their classes alone are used.
  case $name in ucrop-*|appcompat-v7-*|support-*|animated-vector-drawable-*|monitor-*|espresso-*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  cp -r "$dir/res" "$target/libres/$name"
done
# Three forms aapt v1 does not read in newer library resources.
find "$target/libres" -path '*/values*/*.xml' -exec perl -pi -e \
  's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
mkdir -p "$target/libres/zz-ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$target"/libres/*/layout* 2>/dev/null | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'
} >"$target/libres/zz-ids/values/ids.xml"
args=(-S src/main/res)
for res in "$target"/libres/*; do args+=(-S "$res"); done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_"
# The app's own R.java in src/main/java carries the ids that res/values/public.xml pins.
rm "$target/generated-sources/r/com/belrerio/app/R.java"
cat >"$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belrerio.app
PROPS
