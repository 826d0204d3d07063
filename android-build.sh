#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, links the
# resources with Debian's aapt2 into target/app.apk and R, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.syneno.blend.effect.pics.cutout
# R packages that the code imports besides the manifest's.
CODE_PACKAGES="com.syneno.blend.effect.pics.cutouterapp com.miribex.adlib com.miribex.face.rate
  org.obvivex.photoselector org.obvivex.sysresource org.obvivex.sysutillib com.wang.avi"

rm -rf "$T/aar" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

main_aars=$(tr ':' '\n' < "$T/aars.txt")
packages="$CODE_PACKAGES"
links=()
for aar in $(tr ':' '\n' < "$T/test-aars.txt"); do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  out="$T/test-classes"
  if grep -qxF "$aar" <<< "$main_aars"; then
    out="$T/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/res/$name.zip"
      links+=(-R "$T/res/$name.zip")
      packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
done

app_res=()
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o "$T/res/app.zip"
  app_res=(-R "$T/res/app.zip")
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay --warn-manifest-validation \
  --no-version-vectors "${links[@]}" "${app_res[@]}" "${assets[@]}" \
  --java "$T/generated-sources/r" --extra-packages "$(tr ' ' '\n' <<< "$packages" | sort -u | grep . | paste -sd:)" \
  -o "$T/app.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=$APP_PACKAGE
EOF
