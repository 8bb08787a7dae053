#!/usr/bin/env bash
# Build step for the Android parts that Maven has no plugin for (called by pom.xml):
# unpacks the AARs that dependency:copy-dependencies put in target/aar, puts their classes in
# target/classes, and runs Debian's aapt over src/main/res and the AARs' res to make R and the
# resources apk that Robolectric loads.
set -euo pipefail
base=$1; target=$2; extra=$3
cd "$target"
mkdir -p classes generated-sources/r
res_args=()
packages=$extra
for aar in aar/*/*.aar; do
  dir=$(dirname "$aar")
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d classes; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      find "$dir/res" -name '*.xml' \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) \
        -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done
# example layouts of the tests go into the same resources apk (it is only loaded by Robolectric)
[ -d "$base/src/test/res" ] && res_args+=(-S "$base/src/test/res")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -J generated-sources/r --extra-packages "$packages" -F resources.ap_
