#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aars
# (classes into target/classes), links the resources with aapt, which writes R for the app and
# each library, and writes Robolectric's test config.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $target/aar $target/classes $target/generated-sources/r $target/test-classes/com/android/tools
resources=()
packages=()
for aar in $target/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $target/classes; fi
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
    # androidx.cardview's R is a source file of the app.
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
done
aapt package -f -m -J $target/generated-sources/r --auto-add-overlay -S src/main/res "${resources[@]}" \
    -M src/main/AndroidManifest.xml -I $framework -F $target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.solrevan.steplock
PROPERTIES
