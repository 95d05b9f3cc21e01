#!/bin/bash
# Unpacks the AARs' classes into target/classes and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aar-res
res_args=()
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "target/aar-res/$name" || [ $? -eq 11 ]
    if [ -f "target/aar-res/$name/classes.jar" ]; then
        unzip -qo "target/aar-res/$name/classes.jar" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "target/aar-res/$name" || [ $? -eq 11 ]
    if [ -d "target/aar-res/$name/res" ]; then
        res_args+=(-S "target/aar-res/$name/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar-res/$name/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$extra" -F target/resources.ap_
