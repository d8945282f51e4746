#!/usr/bin/env bash
# Build step for Maven: unpacks the AARs that Maven copied (their classes.jar where javac and
# surefire see them), then makes R for com.valvivo.loveread and each library with resources
# (final ids) and the resource package that Robolectric reads, with Debian's aapt.
set -euo pipefail
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aar-unpacked
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(); pkgs=()
for scope in main test; do
    dest=$target/classes; [ $scope = test ] && dest=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$out/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        unzip -q -o "$dir/classes.jar" -d "$dest"
        if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # AndroidX 1.0.0's resources are the support library's 28.0.0 again: only its R is made
            [[ $(basename "$aar") = androidx.* ]] || res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
