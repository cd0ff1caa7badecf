#!/bin/bash
# generate-sources step of pom.xml: unpacks the AARs, makes R with aapt and the AIDL interfaces with aidl.
# usage: generate.sh BASEDIR BUILDDIR EXTRA_PACKAGES
set -e
base="$1"; out="$2"; extra="$3"
fw=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack() AARDIR CLASSESDIR
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then (cd "$2" && unzip -qo "$jar" -x "META-INF/*" 2>/dev/null) || true; fi
    done
  done
}
unpack "$out/aar" "$out/classes"
unpack "$out/aar-test" "$out/test-classes"

# R: the app's resources and those of each AAR
mkdir -p "$out/generated-sources/r"
res=(-S "$base/src/main/res")
for r in "$out"/aar/*/res; do [ -d "$r" ] && res+=(-S "$r"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" -I "$fw" -F "$out/resources.ap_" --extra-packages "$extra"

# AIDL: src/main/aidl and stubs/aidl
mkdir -p "$out/generated-sources/aidl"
for root in "$base/src/main/aidl" "$base/stubs/aidl"; do
  [ -d "$root" ] || continue
  find "$root" -name '*.aidl' | while read -r f; do
    grep -qE '^\s*parcelable\s' "$f" && continue
    aidl --lang=java -I"$base/src/main/aidl" -I"$base/stubs/aidl" -o"$out/generated-sources/aidl" "$f"
  done
done
