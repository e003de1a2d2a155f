#!/usr/bin/env bash
# Android resource step of the Maven build (bound to generate-sources):
# unpacks each AAR that Maven copied to target/aars, puts its classes.jar on the class path
# (target/classes), links src/main/res with the libraries' res/ through Debian's aapt, writes
# R.java for the app and each library package, and the resource APK, manifest and assets that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"
work="$target/aar-unpacked"
gen="$target/generated-sources/r"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$work/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$target/classes"
        fi
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
    fi
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    # The support library's res/ repeats AndroidX's under other formats: its R comes from
    # AndroidX's resources alone.
    if [[ "$pkg" != android.support.* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    [ -n "$pkg" ] && packages+=("$pkg")
done

# aapt 1 reads the libraries' values only after the rewrites of fix_values.py.
lib_res=()
for ((i = 3; i < ${#res_args[@]}; i += 2)); do lib_res+=("${res_args[i]}"); done
python3 "$base/tools/fix_values.py" "$work/_attrs" "${lib_res[@]}"
res_args+=(-S "$work/_attrs")

extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
assets_args=()
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" "${assets_args[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$gen" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=net.zalvotix.androidresub
PROPS
# The app's own Manifest.java holds its permission names.
rm -f "$gen/net/zalvotix/androidresub/Manifest.java"
