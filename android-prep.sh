#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, generate-sources), after
# maven-dependency-plugin copied the .aar files to target/aars/ and target/test-aars/.
#  1. AAR classes onto the class path: each AAR's classes.jar (+ libs/*.jar) unzipped into
#     target/classes (main) or target/test-classes (test).
#  2. Debian's aapt: R.java for the app and every AAR package into target/generated-sources/r,
#     and the resource apk target/resources.ap_ that Robolectric loads.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack_aars() { # $1 = folder of *.aar, $2 = class output folder
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack_aars $T/aars $T/classes
unpack_aars $T/test-aars $T/test-classes

args=(-S src/main/res)    # first -S wins: the app's res, then the libraries' as overlays
pkgs=()
for d in $T/aars/*/; do
  [ -f "$d"AndroidManifest.xml ] || continue
  [ -d "$d"res ] && args+=(-S "$d"res)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_
