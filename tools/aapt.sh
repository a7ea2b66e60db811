#!/usr/bin/env bash
# Unpacks the AAR dependencies Maven copied to target/aar-files: their classes go to target/classes,
# their res folders and packages to aapt, which writes R (target/generated-sources/r) and the
# resource apk (target/resources.ap_). Then tells Robolectric where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=(-S src/main/res)
pkgs=()
mkdir -p $t/classes $t/aar $t/generated-sources/r $t/test-classes/com/android/tools
for aar in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --custom-package com.dalbefen.healthyhost --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# the project keeps its own Manifest.java, generated from the original manifest
rm -f $t/generated-sources/r/com/dalbefen/healthyhost/Manifest.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalbefen.healthyhost
PROPS
