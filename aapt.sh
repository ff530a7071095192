#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs aapt: the R classes and target/resources.ap_ (resources + assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/aar-classes $t/aar-test-classes
mkdir -p $t/aar-x $t/aar-classes $t/aar-test-classes $t/generated-sources/r
res=() pkgs=()
for kind in aar aar-test; do
  out=$t/aar-classes; [ $kind = aar-test ] && out=$t/aar-test-classes
  for a in $t/$kind/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = aar-test ] && [ -e "$t/aar/$(basename "$a")" ] && continue
    d=$t/aar-x/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d $out
    done
    if [ $kind = aar ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
