#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes into target/classes, runs Debian's aapt over the app's and the libraries' resources
# (R.java for com.cabe.rider and the libraries, and the resource package), and writes Robolectric's
# test_config.properties. Usage: android-resources.sh <target dir>
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }

stamp="$target/aar/.stamp"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
if [ ! -f "$stamp" ] || [ -n "$(find "$target/aars" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  rm -rf "$target/aar"
  mkdir -p "$target/aar"
  for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null
    done
    if [ -d "$dir/res" ]; then
      # Preprocessing that aapt (v1) needs on the libraries' resources.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<attr format="[^"]*" name="(android:[^"]*)"\s*\/>/<attr name="$1"\/>/g;
        s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{
          my ($o, $b, $c) = ($1, $2, $3); my %seen;
          $b =~ s/(\s*<attr name="([^"]*)"\s*\/>)/$seen{$2}++ ? "" : $1/ge; "$o$b$c" }gse;' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    if [ -s "$dir/R.txt" ]; then
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> "$target/aar/packages"
    fi
  done
  touch "$stamp"
fi

resdirs=()
for dir in "$target"/aar/*/res; do resdirs+=(-S "$dir"); done
packages=$(sort -u "$target/aar/packages" | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.cabe.rider
EOF
