#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links all
# resources with aapt into R classes and target/resources.ap_ (read by Robolectric).
set -euo pipefail
base=$1 target=$2 framework=$3
cd "$target"
rm -rf aar generated-sources/r && mkdir -p aar generated-sources/r classes test-classes
res="" packages=""
unpack() { # aar, folder its classes go to
  local d=aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
  fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
}
for a in aars/*/*.aar; do unpack "$a" classes; done
for a in test-aars/*/*.aar; do unpack "$a" test-classes; done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" -I "$framework" -J generated-sources/r --extra-packages "${packages#:}" -F resources.ap_
