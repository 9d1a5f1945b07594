#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the copied AARs on the class paths, links the
# app's and the libraries' resources with aapt2 (R classes and the resource apk), and writes the
# configuration that Robolectric reads. Usage: resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
aapt=$target/aapt
gen=$target/generated-sources/r
rm -rf "$work" "$aapt" "$gen"
mkdir -p "$work" "$aapt" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# unpack <aar> <class folder>: the AAR's classes.jar and libs/*.jar go into the class folder.
unpack() {
    local dir
    dir=$work/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}

libraries=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$aapt/$(basename "$dir").zip"
        libraries+=(-R "$aapt/$(basename "$dir").zip")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.core keeps its R class in src/main/java.
        if [ "$package" != androidx.core ]; then packages+=(--extra-packages "$package"); fi
    fi
done
for aar in "$target"/aar/test/*.aar; do
    if [ ! -f "$target/aar/main/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done

# The ids of src/main/java/androidx/core/R.java are kept: one line a resource (style names take '.').
awk '/public static final class/ { type = $5 }
     /public static final int [A-Za-z0-9_]+ = 0x/ && type != "styleable" {
         name = $5; id = $7; sub(/;/, "", id)
         if (type == "style") gsub(/_/, ".", name)
         print "com.zenritor.qrcodereader:" type "/" name " = " id
     }' "$base/src/main/java/androidx/core/R.java" > "$aapt/stable-ids.txt"

aapt2 compile --dir "$base/src/main/res" -o "$aapt/app.zip"
aapt2 link -o "$target/resources.apk" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    --java "$gen" --auto-add-overlay "${packages[@]}" --stable-ids "$aapt/stable-ids.txt" \
    "${libraries[@]}" -R "$aapt/app.zip"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.zenritor.qrcodereader
EOF
