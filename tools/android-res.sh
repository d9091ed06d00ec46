#!/usr/bin/env bash
# Unpacks the support library AARs (classes into the class folders, res for aapt), then runs
# Debian's aapt to make R for the app and the libraries, and the resource apk Robolectric reads.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
res=() pkgs=()
for aar in $t/aars/main/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $t/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$aar")" ] && continue
  d=$t/aar/test-$(basename "$aar" .aar)
  rm -rf "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
# aapt writes a Manifest.java for the declared permission; the app has its own.
rm -f $t/generated-sources/r/fr/fenvara/leveldown/Manifest.java
