#!/bin/bash
# Run by Maven in generate-sources: unzips each AAR that copy-aars put in target/aars/<scope>/,
# puts its classes into target/classes (target/test-classes for test AARs), then runs aapt once
# over the app's and the AARs' resources: R.java for the app and for every library package that
# has resources (AARs carry no R classes), and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
res=() pkgs=()
for aar in target/aars/*/*.aar; do
  dir=${aar%.aar} scope=$(basename "$(dirname "$aar")")
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  classes=target/classes; [ "$scope" = test ] && classes=target/test-classes
  mkdir -p "$classes" && unzip -qo "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J target/generated-sources/r -F target/resources.ap_
