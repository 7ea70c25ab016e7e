#!/usr/bin/env bash
# Unpacks each copied AAR (<name>.aar) into <out>/<name>/: its classes.jar, res/ and AndroidManifest.xml.
# Usage: build/unpack-aars.sh <dir of .aar files> <out dir>
set -euo pipefail
mkdir -p "$2"
for f in "$1"/*.aar; do
  d="$2/$(basename "$f" .aar)"
  [ -f "$d/classes.jar" ] && [ "$d/classes.jar" -nt "$f" ] && continue
  rm -rf "$d"
  mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" || [ -f "$d/classes.jar" ]
  touch "$d/classes.jar"
done
