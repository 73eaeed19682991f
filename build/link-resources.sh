#!/usr/bin/env bash
# Puts the classes of the AARs on the class path and links the app's resources with theirs
# through Debian's aapt into R classes and the resources APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Packages whose R$id the first commit keeps in src/main/java: linked, not generated again.
own=$(find src/main/java -name 'R$id.java' | sed 's|src/main/java/||; s|/R\$id.java||; s|/|.|g')

unpack() { # $1: AAR path, $2: where its classes go
    local dir=$aars/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
        if [ -d "$dir/res" ]; then # rewrite what aapt v1 cannot read, without changing its meaning
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|"@id/|"@+id/|g' {} +
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' \
                -e 's|<attr format="[^"]*" (name="android:[^"]*")|<attr \1|g' \
                -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item type="fraction" name="\1">\2</item>|g' {} +
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
}

res_args=(-S src/main/res)
packages=()
IFS=: read -r -a main_aars < "$target/aars-main.txt" || true
for aar in "${main_aars[@]}"; do
    dir=$(unpack "$aar" "$target/classes")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && ! grep -qx "$pkg" <<< "$own"; then packages+=("$pkg"); fi
done
IFS=: read -r -a test_aars < "$target/aars-test.txt" || true
for aar in "${test_aars[@]}"; do
    grep -qF "$aar" "$target/aars-main.txt" || unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.galmelor.memorycamera | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -J "$target/generated-sources/r" -F "$target/resources.apk" \
    --extra-packages "$extra"
