#!/usr/bin/env bash
# Compiles src/main/res together with the unpacked AARs' res (Debian's aapt): R.java for the app and for each
# library package into <target>/generated-sources/r, and <target>/resources.apk for Robolectric.
# Usage: build/aapt.sh <unpacked AARs dir> <target dir>
set -euo pipefail
aars=$1
out=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
args=()
pkgs=()
[ -d "$base/src/main/res" ] && args+=(-S "$base/src/main/res")
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.apk"
