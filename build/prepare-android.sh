#!/usr/bin/env bash
# Called by the Maven build (generate-sources) from target/: puts each AAR's classes among the
# compiled classes, then links the resources with Debian's aapt into R classes and the resource
# APK that Robolectric reads.
set -e
base=$1
framework=$2
packages=$3
mkdir -p classes aar generated-sources/r
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"
    (cd "$d" && jar xf "../../$f")
    (cd classes && jar xf "../$d/classes.jar")
    # aapt 10 reads ids only in the <item type="id"> form.
    if [ -d "$d/res" ]; then
        sed -i -E 's#<id name="([^"]*)"( */?)>#<item type="id" name="\1"\2>#g; s#</id>#</item>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    fi
done
res=()
for d in aar/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J generated-sources/r --custom-package com.fenvabex --extra-packages "$packages" \
    -F resources.ap_
