#!/usr/bin/env bash
# Maven runs this in generate-sources. It stages the sources that compile (src/main/java less the paths
# listed in tools/excluded.txt), puts the classes of the Android libraries (AARs, copied by Maven into
# target/aars) into the build, and makes R and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Sources, with the stand-ins for libraries that can't be had (stubs/java) (`android-build.sh res` skips this step and makes only R and the resource package)
[ "${1:-}" != res ] && rm -rf "$T/generated-sources/app" && mkdir -p "$T/generated-sources/app"
[ "${1:-}" != res ] && cp -r src/main/java/. "$T/generated-sources/app/" && { [ ! -d stubs/java ] || cp -r stubs/java/. "$T/generated-sources/app/"; } && while IFS= read -r line; do
  line="${line%%#*}"; line="${line%"${line##*[![:space:]]}"}"
  [ -n "$line" ] && rm -rf "$T/generated-sources/app/$line"
done < tools/excluded.txt

# 2. Android libraries: classes into the class path, resources and packages for aapt
unpack() { # aar-folder classes-destination
  local aar dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir="$1/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
      # Debian's aapt reads <item type="id"> but not the <id> tag of newer libraries
      [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
      rm -f "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
    fi
  done
}
unpack "$T/aars" "$T/classes"
[ -d "$T/test-aars" ] && unpack "$T/test-aars" "$T/test-aar-classes"

res_args=(-S src/main/res)
packages=de.talnolor.common
for dir in "$T"/aars/unpacked/*; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

# 3. R for the app, de.talnolor.common and each library; the resource package that Robolectric reads
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"
[ "${1:-}" != res ] && cp -r "$T/generated-sources/r/." "$T/generated-sources/app/"
true
