#!/bin/bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path and has no Android resource
# step, so this script: jetifies the libraries built on the old support library; unpacks each AAR's
# classes into target/classes (test-only AARs into target/test-classes); mends the three things in
# the libraries' res that Debian's aapt 1 rejects; makes R with aapt (the app's res first, then each
# library's) and packs the resources with the assets for Robolectric's binary resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/jetified $T/generated-sources/r
mkdir -p $T/aar $T/jetified $T/classes $T/test-classes $T/generated-sources/r

support=()
for f in $(tr ':' '\n' < $T/aars.txt) $(tr ':' '\n' < $T/support-jars.txt); do
    case $f in *material-dialogs*|*materialprogressbar*|*glide*) support+=("$f") ;; esac
done
java -cp "$T/jetifier/*" tools/Jetify.java $T/jetified "${support[@]}" 2>/dev/null
unzip -qo $T/jetified/glide-*.jar -d $T/classes

jetified() { case $1 in *material-dialogs*|*materialprogressbar*) echo $T/jetified/$(basename "$1") ;; *) echo "$1" ;; esac; }

unpack() { # AAR, class folder
    local dir=$T/aar/$(basename "$1" .aar)
    [ -d "$dir" ] && return 0
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
            -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        resdirs+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    fi
}

resdirs=(-S src/main/res)
packages=()
for aar in $(tr ':' '\n' < $T/aars.txt); do unpack "$(jetified "$aar")" $T/classes; done
for aar in $(tr ':' '\n' < $T/test-aars.txt); do unpack "$aar" $T/test-classes; done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${resdirs[@]}" -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zenvilio.views
PROPS
