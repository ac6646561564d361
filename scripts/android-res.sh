#!/usr/bin/env bash
# Unpacks the library AARs (classes onto the compile class path, resources for aapt) and makes R
# for the app, com.custom.baselib and each library package with Debian's aapt.
set -euo pipefail
target="$1"; base="$2"
mkdir -p "$target/tmp" "$target/aar-classes" "$target/aar-test-classes" "$target/generated-sources/r"
res_args=(); packages=com.custom.baselib
for scope in main test; do
  [ -d "$target/aar/$scope" ] || continue
  out="$target/aar-classes"; [ "$scope" = test ] && out="$target/aar-test-classes"
  for aar in "$target/aar/$scope"/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
      done
      if [ -d "$dir/res" ]; then
        # aapt 1 reads neither aapt2's short id items, format on android: attrs, nor "@id/" ids.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    fi
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
      fi
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
