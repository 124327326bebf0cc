#!/bin/bash
# Run by exec-maven-plugin in generate-sources:  aapt.sh <basedir> <target-dir> <framework-res.apk>
# Input: every AAR (transitive too), copied by maven-dependency-plugin to <target>/aar/<scope>/.
# - compile/runtime AARs: classes.jar (+ libs/*.jar) unpacked into <target>/classes (so they are on the
#   compile and test class paths), res/ linked by aapt
# - test AARs (androidx.test:monitor ...): classes unpacked into <target>/test-aar-classes
#   (surefire additionalClasspathElements), resources not linked
# - aapt writes R.java for the app and for every library with resources (--extra-packages) to
#   <target>/generated-sources/r, and resources + assets to <target>/resources.ap_ (read by Robolectric)
set -euo pipefail
base=$1; target=$2; framework=$3
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

work=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen" "$target/test-aar-classes"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-aar-classes"

res_args=()
pkgs=()
shopt -s nullglob
for scope_dir in "$target"/aar/*/; do
  case "$(basename "$scope_dir")" in
    compile|runtime) classes=$target/classes; link=yes ;;
    *)               classes=$target/test-aar-classes; link=no ;;
  esac
  for aar in "$scope_dir"*.aar; do
    dir=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      unzip -q -o "$jar" -d "$classes"
    done
    if [ "$link" = yes ] && [ -d "$dir/res" ]; then
      # aapt (v1) does not know the aapt2-only shorthand <id name="x"/> in values files
      find "$dir/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-aar-classes/META-INF/MANIFEST.MF"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")

# -S: first match wins, so the app's own res comes first; --auto-add-overlay lets libraries add resources
# --no-crunch: PNGs are stored as they are (an empty placeholder .png is accepted)
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
