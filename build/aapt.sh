#!/usr/bin/env bash
# Compile Android resources with Debian's aapt (apt packages: aapt, android-framework-res).
# Usage: aapt.sh <project basedir> <maven build directory>
# Inputs : src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional),
#          AAR files copied by maven-dependency-plugin to <build>/aar-files/{main,test}/ (repository layout).
# Outputs: <build>/aars/**, <build>/test-aars/**   unpacked AARs (classes.jar unzipped later by antrun),
#          <build>/generated-sources/aapt/**/R.java  R for the app package + one R per AAR package,
#          <build>/resources.ap_                      binary resources apk that Robolectric loads.
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
GEN="$OUT/generated-sources/aapt"
MANIFEST="$BASE/src/main/AndroidManifest.xml"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Unpack each AAR into <to>/<its repository path without .aar>/ with the JDK's jar tool.
# (maven-dependency-plugin cannot unpack AARs itself: "No such archiver: 'aar'".)
roots=()
unpack() {  # <from dir> <to dir> <record roots: 1|0>
  local from=$1 to=$2 rec=$3 f d
  rm -rf "$to"; mkdir -p "$to"
  [ -d "$from" ] || return 0
  while IFS= read -r f; do
    d="$to/${f#"$from"/}"; d=${d%.aar}
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    [ "$rec" = 1 ] && roots+=("$d")
  done < <(find "$from" -name '*.aar' | LC_ALL=C sort)
  return 0
}
unpack "$OUT/aar-files/main" "$OUT/aars" 1
unpack "$OUT/aar-files/test" "$OUT/test-aars" 0

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg=$(pkg_of "$MANIFEST")
res_args=(-S "$BASE/src/main/res")   # the first -S wins: app resources override library ones
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
pkgs=()
for d in "${roots[@]+"${roots[@]}"}"; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && asset_args+=(-A "$d/assets")
done
extra=$( [ ${#pkgs[@]} -gt 0 ] && printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd: - || true)

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${asset_args[@]+"${asset_args[@]}"}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
