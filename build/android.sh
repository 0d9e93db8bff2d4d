#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun in generate-sources, from the project folder):
# puts the classes of the AARs that maven-dependency-plugin copied to target/aar/<scope>/ on the
# class path (compile scope into target/classes, test scope into target/test-classes), and compiles
# the resources with Debian's aapt: the SDK's res/ with the AARs' res/ under the example host's
# manifest into target/resources.ap_ (what Robolectric loads) and R.java into
# target/generated-sources/r.
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=() pkgs=()
for scope_dir in "$T"/aar/*/; do
  scope=$(basename "$scope_dir")
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    x="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
    if [ -d "$x/res" ]; then
      # Debian's aapt wants <item type="id"> where AARs write <id>
      find "$x/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
      res_args+=(-S "$x/res")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d example/assets ] && assets=(-A example/assets)
aapt package -f -m -J "$T/generated-sources/r" -M example/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" --auto-add-overlay ${extra:+--extra-packages "$extra"} -I "$FRAMEWORK" -F "$T/resources.ap_"
