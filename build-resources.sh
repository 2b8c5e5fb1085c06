#!/bin/bash
# Links the app's resources with Debian's aapt (run by Maven before compile): R classes for the app
# and the support AARs, the resource apk, and the config through which Robolectric reads them.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes/com/android/tools
res=()
pkgs=()
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -s "$d/R.txt" ] && pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
    [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] && res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets -I "$1" -F $T/resources.ap_ \
    ${extra:+--extra-packages $extra}
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.elrarix.gongkong
PROPS
