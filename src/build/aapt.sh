#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then runs Debian's aapt once over the app's and the AARs'
# resources: it writes R (package unnamed, and each AAR's own package) and the resource APK that
# Robolectric loads, named in com/android/tools/test_config.properties.
set -euo pipefail
target=$1
framework=$2
res_args=()
packages=()

mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"
for scope in main test; do
  dest="$target/classes"
  [[ $scope == test ]] && dest="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [[ -e $aar ]] || continue
    name=$(basename "$aar" .aar)
    [[ $scope == test && -e $target/aars/main/$name.aar ]] && continue
    work="$target/aar-res/$name"
    rm -rf "$work"
    mkdir -p "$work"
    unzip -q -o "$aar" -d "$work"
    if [[ -f $work/classes.jar ]]; then unzip -q -o "$work/classes.jar" -d "$dest"; fi
    [[ $scope == test ]] && continue
    if [[ -d $work/res ]] && [[ -n $(ls -A "$work/res") ]]; then
      # aapt takes <item type="id"/> where newer AARs write <id/>
      find "$work/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res_args+=(-S "$work/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --custom-package unnamed \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
python3 src/build/swap_types.py "$target/resources.ap_" "$target/generated-sources/r"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
EOF
