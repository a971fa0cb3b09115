#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AndroidX and Material AARs, builds the bundled verb
# database from its SQL source, compiles all resources with Debian's aapt into R classes and a
# resource package, and tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=${1:-$base/target}
unpacked=$target/aar-unpacked
generated_res=$target/generated-res
r_dir=$target/generated-sources/r
mkdir -p "$unpacked" "$target/classes" "$generated_res/raw" "$r_dir"

res_args=(-S "$base/src/main/res" -S "$generated_res")
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt2 writes <id name="x"/>; this aapt only reads the older item form.
        find "$dir/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# The bundled database: one SQL source, built into one SQLite file and split into the two raw
# parts that ItalianVerbData joins again on first start.
rm -f "$target/verbs37.db" "$generated_res"/raw/verb_*
sqlite3 "$target/verbs37.db" < "$base/src/main/sql/verbs.sql"
split -n 2 "$target/verbs37.db" "$generated_res/raw/verb_"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$r_dir" \
    -F "$target/resources.ap_" \
    --custom-package verbs.itipton.com.verbconjugationsandroid \
    --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=verbs.itipton.com.verbconjugationsandroid
EOF
